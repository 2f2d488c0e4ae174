/*
 * Reads and writes recording and upload settings through PersonalDeviceManager's shared
 * preferences, and saves users through IrisUserDataManager. getSetting picks the branch from the
 * reified type at the call site, builds a fresh option instance and fills enabled from the stored
 * boolean. setSetting hands an option to the device manager to persist.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

import android.content.Context
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisUser

class RecordingSettingsInteractorImpl(context: Context) {

    val personalDeviceManager = PersonalDeviceManager(context)
    val userDataManager = IrisUserDataManager(context)

    // Builds the requested option with its stored value, falling back to the option's default
    inline fun <reified T: RecordingOption<*>> getSetting(): T {
        val o = when (T::class) {
            RecordingOptionFrontCamera::class -> {
                val option = RecordingOptionFrontCamera()
                option.enabled =
                    personalDeviceManager.prefs.getBoolean(option.preference, true)
                option
            }
            RecordingOptionFadeScreen::class -> {
                RecordingOptionFadeScreen().also {
                    it.enabled =
                        personalDeviceManager.prefs.getBoolean(it.preference, false)
                }
            }
            RecordingOptionOnlyAudio::class -> {
                RecordingOptionOnlyAudio().also {
                    it.enabled =
                        personalDeviceManager.prefs.getBoolean(it.preference, false)
                }
            }
            UploadOptionMobileNetwork::class -> {
                UploadOptionMobileNetwork().also {
                    it.enabled =
                        personalDeviceManager.prefs.getBoolean(it.preference, false)
                }
            }
            else -> throw UnsupportedOperationException("No uninitialized value defined for ${T::class}")
        }
        // The cast is unchecked, but each branch builds exactly the matched class, so T =
        // RecordingOptionFadeScreen returns that instance; any unlisted subtype throws.
        return o as T
    }

    fun setSetting(setting: RecordingOption<*>) {
        personalDeviceManager.setRecordingOption(setting)
    }

    /**
     * This is a suspend function, so callers must run it in a coroutine, as the presenter does.
     */
    suspend fun saveUser(user: IrisUser) {
        userDataManager.saveUser(user)
    }
}
