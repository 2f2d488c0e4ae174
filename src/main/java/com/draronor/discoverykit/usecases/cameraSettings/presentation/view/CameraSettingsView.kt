/*
 * Calls the presenter makes on the screen: list the setting actions and open a video picker.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view

import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action

interface CameraSettingsView {
    fun showSettingOptions(options: List<Action>)
    fun showVideoPicker()
}
