/*
 * Base for typed settings: subclasses supply a preference key, and enabled holds the value.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

sealed class RecordingOption<T> {

    abstract val preference: String
    var enabled: T? = null
}
