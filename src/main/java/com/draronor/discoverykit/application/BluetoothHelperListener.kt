/*
 * Callback that BluetoothHelper in DraroNorApplication fires when SCO audio switches on or off.
 */
package com.draronor.discoverykit.application

interface BluetoothHelperListener {
    fun onBTScoEnabled()
    fun onBTScoDisabled()
}
