/*
 * Boolean upload option under PREFS_IRIS_MOBILE_NETWORK, sharing the RecordingOption base with the
 * recording options.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import com.draronor.discoverykit.managers.PersonalDeviceManager

class UploadOptionMobileNetwork : RecordingOption<Boolean>() {
    override val preference: String
        get() = PersonalDeviceManager.PREFS_IRIS_MOBILE_NETWORK
}
