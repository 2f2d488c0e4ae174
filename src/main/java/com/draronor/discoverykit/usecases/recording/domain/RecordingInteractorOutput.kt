/*
 * A listener with one callback for a Bluetooth microphone connecting and one for it disconnecting.
 */
package com.draronor.discoverykit.usecases.recording.domain

interface RecordingInteractorOutput {
    fun onBluetoothMicConnected()
    fun onBluetoothMicDisconnected()
}
