/*
 * Holds one string constant, reachable without creating an instance.
 */
package com.draronor.discoverykit.utils

class Constants {

    companion object {
        const val PREFS_FILENAME = "com.draronor.discoverykit"
    }
}
