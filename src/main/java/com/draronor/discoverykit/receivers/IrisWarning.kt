package com.draronor.discoverykit.receivers

/**
 * Warnings BatteryObservable passes to its observers.
 */
enum class IrisWarning {
    BATTERY_LOW, BATTERY_OK
}
