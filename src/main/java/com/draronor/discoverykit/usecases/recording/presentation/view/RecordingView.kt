package com.draronor.discoverykit.usecases.recording.presentation.view

import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.recording.BannerData

/**
 * Display operations for the recording screen. The default null arguments let callers omit the
 * text, the banner data and the OK action.
 */
interface RecordingView
{
    /**
     * Puts the camera view in the center of the screen.
     */
    fun restoreViews()

    /**
     * Shows a text either hidden or centered.
     */
    fun showTextCentered(show: Boolean, text: String?)

    /**
     * Start recording text.
     */
    fun startRecording()

    /**
     * Stop recording text.
     */
    fun stopRecording()

    /**
     * Recorded video text.
     */
    fun startedRecording()

    /**
     * Stop recording text.
     */
    fun stoppedRecording()

    /**
     * @param status of status.
     */
    fun showStatus(status: StartButtonStatus)

    /**
     * Given an amplitude, shows it in screen.
     */
    fun showAmplitude(amplitude: Float)

    /**
     * Shows the size in bytes.
     * @param text text to show.
     */
    fun showVideoSize(text: String)

    /**
     * Shows a progress bar with the progress of the video being uploaded.
     */
    fun updateProgressVideo(video: IrisVideo?)

    /**
     * Fadeout effect for recording and camera view.
     */
    fun fadeoutRecordingScreen()

    /**
     * Shows anonymised mode.
     */
    fun showAnonymisedMode(anonymised: Boolean)

    /**
     * Enables or disables recording button.
     */
    fun enableRecordingButton(enabled: Boolean)

    /**
     * Shows loader.
     */
    fun loading(loading: Boolean, text: String? = null)

    /**
     * Reloads camera.
     */
    fun reloadCamera()

    /**
     * Shows an alert with an OK button.
     */
    fun showAlert(title: String, desc: String, ok: (() -> Unit)? = null)

    /**
     * Shows an alert with an OK and KO button.
     */
    fun showAlertCancelOption(title: String, desc: String, ok: (() -> Unit)?)

    // Turns orientation sensor listening on or off.
    fun enableOrientationSensor(enable: Boolean)

    /**
     * Show select user dialog request.
     */
    fun showSelectUserDialog()

    /**
     * Shows or hide the banner with the corresponding data for video status.
     */
    fun showHideBanner(show: Boolean, bannerData: BannerData? = null)

    // Hides the settings when true and shows them when false.
    fun hideSettings(hide: Boolean)

    // Shows upload text along with the count of uploads. isError selects the error presentation.
    fun showUploadText(text: String, numUploads: Int, isError: Boolean)
}
