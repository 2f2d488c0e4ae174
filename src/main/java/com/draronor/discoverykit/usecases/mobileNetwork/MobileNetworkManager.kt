/*
 * Keeps the mobile-network upload switch and a persisted "permission asked" flag in one
 * process-wide instance built from the application context. Each property saves through its own
 * setter. Init loads the stored values through those same setters, so both are written straight
 * back at startup.
 */
package com.draronor.discoverykit.usecases.mobileNetwork

import android.content.Context
import android.content.SharedPreferences
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.usecases.recordingSettings.domain.UploadOptionMobileNetwork

class MobileNetworkManager(context: Context) {

    private val PREFS_IRIS_MOBILE_NETWORK_ASKED = "PREFS_IRIS_MOBILE_NETWORK_ASKED"

    private val prefs: SharedPreferences = context.getSharedPreferences("com.draronor.discoverykit", Context.MODE_PRIVATE)

    /**
     * The setter stores a fresh UploadOptionMobileNetwork carrying the value in the personal
     * device manager before it updates the field.
     */
    var isMobileNetworkEnabled = false
    set(value) {
        val option = UploadOptionMobileNetwork()
        option.enabled = value

        personalDeviceManager.setRecordingOption(option)
        field = value
    }

    var mobileNetworkPermissionAsked = false
    set(value) {
        val editor = prefs.edit()
        editor.putBoolean(PREFS_IRIS_MOBILE_NETWORK_ASKED, value)
        // commit writes synchronously, so the flag is saved before the field changes.
        editor.commit()

        field = value
    }

    /**
     * This is declared above the init block, so it is already built when init's setter call uses
     * it.
     */
    val personalDeviceManager = PersonalDeviceManager(context)

    init{
        isMobileNetworkEnabled = personalDeviceManager.getRecordingOption<UploadOptionMobileNetwork>()!!.enabled ?: false
        mobileNetworkPermissionAsked = prefs.getBoolean(PREFS_IRIS_MOBILE_NETWORK_ASKED, false)
    }

    companion object {
        @Volatile
        private var _instance: MobileNetworkManager? = null

        fun getInstance(): MobileNetworkManager {
            return _instance ?: synchronized(this) {
                MobileNetworkManager(DraroNorApplication.appContext).also { _instance = it }
            }
        }
    }
}
