package com.draronor.discoverykit.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

/**
 * Turns battery broadcasts into warnings: low at 20 % or less while not on power, ok otherwise.
 */
class BatteryLevelReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED -> BatteryObservable.getInstance().warn(IrisWarning.BATTERY_OK)
            Intent.ACTION_BATTERY_CHANGED -> {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                val onPower = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                val low = level >= 0 && scale > 0 && !onPower && level * 100 / scale <= 20
                BatteryObservable.getInstance().warn(if (low) IrisWarning.BATTERY_LOW else IrisWarning.BATTERY_OK)
            }
        }
    }
}
