/*
 * Reasons a recording stopped, each with a string code; the codes do not always match the names,
 * for example BATTERY_LOW maps to "low_battery".
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

enum class StoppedBy(val str: String) {
    STOP_BUTTON("stop_button"),
    APP_PAUSED("app_paused"),
    BATTERY_LOW("low_battery"),
    MEMORY_LOW("low_memory"),
    BAD_STATUS("bad_status"),
    FILE_SIZE_NOT_INCREASING("file_size_not_increasing")
}
