/*
 * Thrown by Result.getOrThrow when an Err is unwrapped; it carries only a message.
 */
package com.draronor.discoverykit.data.common

class UnwrapException(message: String) : Exception(message)
