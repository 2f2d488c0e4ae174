/*
 * Option stored under PREFS_IRIS_VIDEO_QUALITY whose value is a String rather than a Boolean.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import com.draronor.discoverykit.managers.PersonalDeviceManager

class RecordingOptionVideoQuality : RecordingOption<String>() {
    override val preference: String
        get() = PersonalDeviceManager.PREFS_IRIS_VIDEO_QUALITY
}
