/*
 * Keeps device mode, first-run state, recording options and per-user video counts in one
 * SharedPreferences file, which every getter and setter reads or writes directly. Switching
 * between personal and shared mode writes the flag and credentials together, then sends a local
 * broadcast. Recording options are stored from an option object's own key and value, and read back
 * by type with a per-type default.
 */
package com.draronor.discoverykit.managers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOption
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFadeScreen
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.recordingSettings.domain.UploadOptionMobileNetwork

/**
 * The default argument opens the app-wide private preferences file; passing another
 * SharedPreferences sends every read and write of this instance there instead.
 */
class PersonalDeviceManager(
    val context: Context,
    val prefs: SharedPreferences = context.getSharedPreferences(
        "com.draronor.discoverykit",
        Context.MODE_PRIVATE
    )
) {


    companion object {
        val PREFS_IRIS_FRONT_CAMERA = "PREFS_IRIS_FRONT_CAMERA"
        val PREFS_IRIS_FADE_SCREEN = "PREFS_IRIS_FADE_SCREEN"
        val PREFS_IRIS_ONLY_AUDIO = "PREFS_IRIS_ONLY_AUDIO"
        val PREFS_IRIS_VIDEO_QUALITY = "PREFS_IRIS_VIDEO_QUALITY"
        val PREFS_IRIS_MOBILE_NETWORK = "PREFS_IRIS_MOBILE_NETWORK"
        val BROADCAST_PERSONAL_DEVICE_CHANGED = "BROADCAST_PERSONAL_DEVICE_CHANGED"
    }
    val PREFS_IRIS_PERSONAL_DEVICE = "PREFS_IRIS_PERSONAL_DEVICE"
    val PREFS_IRIS_PERSONAL_DEVICE_USERNAME =
        "PREFS_IRIS_PERSONAL_DEVICE_USERNAME"
    val PREFS_IRIS_PERSONAL_DEVICE_PASSWORD =
        "PREFS_IRIS_PERSONAL_DEVICE_PASSWORD"
    val PREFS_IRIS_FIRST_RUN =
        "PREFS_IRIS_FIRST_RUN"
    private val videoCountId = "videoCountId-"


    /**
     * An unset flag reads as false, so a device that was never configured counts as shared.
     */
    fun isPersonalDevice() : Boolean {
        return prefs.getBoolean(PREFS_IRIS_PERSONAL_DEVICE, false)
    }

    /**
     * Separates "never chosen" from "chosen shared": setSharedDevice writes an explicit false, so
     * this returns true once either mode is picked.
     */
    fun hasPersonalDeviceOptionBeenSet() : Boolean {
        return prefs.contains(PREFS_IRIS_PERSONAL_DEVICE)
    }

    /**
     * Returns the credentials only when both keys exist; after setSharedDevice removes them, the
     * result is null.
     */
    fun personalDevice(): Pair<String, String>? {
        if (prefs.contains(PREFS_IRIS_PERSONAL_DEVICE_USERNAME) && prefs.contains(PREFS_IRIS_PERSONAL_DEVICE_PASSWORD)) {
            val username: String = prefs.getString(PREFS_IRIS_PERSONAL_DEVICE_USERNAME, "")!!
            val password: String = prefs.getString(PREFS_IRIS_PERSONAL_DEVICE_PASSWORD, "")!!
            return Pair(username, password)
        }
        return null
    }

    private fun sendBroadcastChange(action: String) {
        val intent = Intent(action)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Flag and credentials go through one editor so they are applied together; apply updates the
     * in-memory preferences before returning, so broadcast receivers that read prefs see the new
     * values.
     */
    fun savePersonalDeviceCredentials(username: String, password: String) {
        val editor = prefs.edit()
        editor.putString(PREFS_IRIS_PERSONAL_DEVICE_USERNAME, username)
        editor.putString(PREFS_IRIS_PERSONAL_DEVICE_PASSWORD, password)
        editor.putBoolean(PREFS_IRIS_PERSONAL_DEVICE, true)
        editor.apply()

        sendBroadcastChange(BROADCAST_PERSONAL_DEVICE_CHANGED)
    }

    /**
     * Writes false instead of removing the flag, which keeps hasPersonalDeviceOptionBeenSet true.
     */
    fun setSharedDevice() {
        val editor = prefs.edit()
        editor.putBoolean(PREFS_IRIS_PERSONAL_DEVICE, false)
        editor.remove(PREFS_IRIS_PERSONAL_DEVICE_USERNAME)
        editor.remove(PREFS_IRIS_PERSONAL_DEVICE_PASSWORD)
        editor.apply()

        sendBroadcastChange(BROADCAST_PERSONAL_DEVICE_CHANGED)
    }

    /**
     * Stays true until firstRunDone stores false.
     */
    fun isFirstRun(): Boolean {
        return prefs.getBoolean(PREFS_IRIS_FIRST_RUN, true)
    }

    fun firstRunDone() {
        val editor = prefs.edit()
        editor.putBoolean(PREFS_IRIS_FIRST_RUN, false)
        editor.apply()
    }

    /**
     * Unset reads as true, the same default getRecordingOption uses for
     * RecordingOptionFrontCamera.
     */
    fun isFrontCamera(): Boolean {
        return prefs.getBoolean(PREFS_IRIS_FRONT_CAMERA, true)
    }

    fun setFrontCamera(front: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(PREFS_IRIS_FRONT_CAMERA, front)
        editor.apply()
    }

    fun isFade(): Boolean {
        return prefs.getBoolean(PREFS_IRIS_FADE_SCREEN, false)
    }

    fun setFade(fade: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(PREFS_IRIS_FADE_SCREEN, fade)
        editor.apply()
    }

    /**
     * Only Boolean and String values are written; a value of any other type leaves the preferences
     * unchanged, though apply is still called.
     */
    fun <T> setRecordingOption(option: RecordingOption<T>) {

        val editor = prefs.edit()
        when(val value = option.enabled) {
            is Boolean -> editor.putBoolean(option.preference, value)
        }
        when(val value = option.enabled) {
            is String -> editor.putString(option.preference, value)
        }
        editor.apply()
    }

    // Builds the requested option type with its value loaded from the preferences
    inline fun <reified T: RecordingOption<*>> getRecordingOption() : T {

        // Picks a branch by the reified class, builds a fresh option and loads its value from its
        // own preference key, defaulting to true for the front camera and false for the rest; any
        // other type throws UnsupportedOperationException.
        return  when(T::class) {
            RecordingOptionFadeScreen::class -> {
                val recordingOption = RecordingOptionFadeScreen()
                recordingOption.enabled = prefs.getBoolean(recordingOption.preference, false)
                recordingOption
            }
            RecordingOptionFrontCamera::class -> {
                val recordingOption = RecordingOptionFrontCamera()
                recordingOption.enabled = prefs.getBoolean(recordingOption.preference, true)
                recordingOption
            }
            RecordingOptionOnlyAudio::class -> {
                val recordingOption = RecordingOptionOnlyAudio()
                recordingOption.enabled = prefs.getBoolean(recordingOption.preference, false)
                recordingOption
            }
            UploadOptionMobileNetwork::class -> {
                val recordingOption = UploadOptionMobileNetwork()
                recordingOption.enabled = prefs.getBoolean(recordingOption.preference, false)
                recordingOption
            }

            else -> throw UnsupportedOperationException("No uninitialized value defined for ${T::class}")
        } as T
    }

    private fun videoCountByUser(username: String) :Int {

        // The key is videoCountId, one more dash, then the username, so each username keeps its
        // own counter starting at 0.
        return prefs.getInt(videoCountId + "-" + username, 0)
    }

    /**
     * Returns the count from before the increment: the first call for a user returns 0 and stores
     * 1, the next returns 1 and stores 2.
     */
    fun videoCountAndIncrementByUser(username: String) : Int {
        val videoCount = videoCountByUser(username)

        val editor = prefs.edit()
        editor.putInt(videoCountId + "-" + username, videoCount + 1)
        editor.apply()
        return videoCount
    }


}
