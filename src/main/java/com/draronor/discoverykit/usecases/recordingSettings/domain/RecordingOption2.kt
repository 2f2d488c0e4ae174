/*
 * Lists two recording choices, front camera and fade screen, as plain constants.
 */
package com.draronor.discoverykit.usecases.recordingSettings.domain

enum class RecordingOption2 {
    FRONT_CAMERA,
    FADE_SCREEN,
}
