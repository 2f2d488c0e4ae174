/*
 * Reads the connected headset's battery level by reflectively invoking a method named
 * getBatteryLevel, or gives null.
 */
package com.draronor.discoverykit.utils

fun BluetoothHeadsetUtils.getBatteryLevel() : Int? {
    return if (mConnectedHeadset != null) {
        val method =
            mConnectedHeadset?.javaClass?.methods?.firstOrNull { it.name == "getBatteryLevel" }
        method?.invoke(mConnectedHeadset) as Int?
    } else {
        null
    }
}
