package com.draronor.discoverykit.usecases.recording.presentation.view

/**
 * Enum that represents button status.
 */
enum class StartButtonStatus
{
    // Values passed to RecordingView.showStatus, one for each start-button state.
    READY_TO_RECORD, USER_NO_SELECTED, RECORDING
}
