package com.draronor.discoverykit.receivers

import java.util.Observable

/**
 * App-wide source of battery warnings (an IrisWarning as the argument of each notification).
 */
class BatteryObservable private constructor() : Observable() {

    fun warn(warning: IrisWarning) {
        setChanged()
        notifyObservers(warning)
    }

    companion object {
        private val instance = BatteryObservable()

        @JvmStatic
        fun getInstance() = instance
    }
}
