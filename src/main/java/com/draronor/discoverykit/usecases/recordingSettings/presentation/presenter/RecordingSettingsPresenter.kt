/*
 * Forwards setting reads and writes straight to the interactor and runs user saving in the
 * supplied scope.
 */
package com.draronor.discoverykit.usecases.recordingSettings.presentation.presenter

import android.content.Context
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOption
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingSettingsInteractorImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RecordingSettingsPresenter(
    val context: Context,
    val scope: CoroutineScope,
    val interactor: RecordingSettingsInteractorImpl
) {
    fun setRecordingSetting(option: RecordingOption<*>) = interactor.setSetting(option)

    /**
     * Inline and reified so that the concrete option type reaches the interactor's type switch.
     */
    inline fun <reified T: RecordingOption<*>> getSetting() = interactor.getSetting<T>()

    fun saveUser(user: IrisUser) {
        // Returns before the save finishes, and cancelling the scope can abandon the save.
        scope.launch {
            interactor.saveUser(user)
        }
    }
}
