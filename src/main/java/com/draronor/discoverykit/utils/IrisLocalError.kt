/*
 * A closed set of local errors, each carrying only a message.
 */
package com.draronor.discoverykit.utils

sealed class IrisLocalError(message: String) : Error(message) {
    class NoUserSetReflection(message: String) : IrisLocalError(message)
}
