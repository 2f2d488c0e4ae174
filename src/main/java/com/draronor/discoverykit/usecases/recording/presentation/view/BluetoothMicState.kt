/*
 * Lists the connection and battery states a Bluetooth microphone can report.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view

enum class BluetoothMicState {
    NO_CONNECTED, DISCONNECTED, CONNECTED, LOW_BATTERY
}
