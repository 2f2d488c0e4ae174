/*
 * Sets the start button state: with no user selected it is USER_NO_SELECTED even while recording;
 * otherwise it is RECORDING or READY_TO_RECORD. It then refreshes the banner.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import com.draronor.discoverykit.usecases.recording.presentation.view.StartButtonStatus

fun RecordingPresenter.refreshSelectedUserStatus() {
    if (userSelected != null) {
        if (isRecording) {
            view.showStatus(StartButtonStatus.RECORDING)
        } else
            view.showStatus(StartButtonStatus.READY_TO_RECORD)
    } else
        view.showStatus(StartButtonStatus.USER_NO_SELECTED)
    refreshBannerUIIfNeeded()
}
