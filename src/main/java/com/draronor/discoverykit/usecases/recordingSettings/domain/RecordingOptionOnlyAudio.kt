/*
 * Boolean option stored under PersonalDeviceManager's PREFS_IRIS_ONLY_AUDIO preference key.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import com.draronor.discoverykit.managers.PersonalDeviceManager

class RecordingOptionOnlyAudio : RecordingOption<Boolean>() {
    override val preference: String
        get() = PersonalDeviceManager.PREFS_IRIS_ONLY_AUDIO
}
