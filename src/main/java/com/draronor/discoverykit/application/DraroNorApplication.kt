/*
 * Application class that sets up fonts, logging, the Bluetooth headset helper and Firebase
 * Analytics at startup, then exposes itself and its context through companion statics. Activities
 * register in currentActivity as they resume. Callers reach the helper through
 * instance.bluetoothHelper and attach a BluetoothHelperListener to hear about SCO audio changes.
 * The statics are lateinit, so reading them before onCreate has run throws.
 */
package com.draronor.discoverykit.application

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.utils.BluetoothHeadsetUtils
import com.draronor.discoverykit.utils.TypefaceUtil
import org.jetbrains.anko.doAsync

class DraroNorApplication : Application() {

    /**
     * Set by BaseActivity.onResume to the activity that resumed most recently.
     */
    var currentActivity: Activity? = null
    lateinit var bluetoothHelper: BluetoothHelper

    /**
     * Headset connect and disconnect events are only logged. SCO audio changes are logged and also
     * forwarded to the listener.
     */
    inner class BluetoothHelper(context: Context) : BluetoothHeadsetUtils(context) {
        /**
         * Holds a single listener, so assigning a new one replaces the old one; while it is null,
         * SCO events are only logged.
         */
        var listener : BluetoothHelperListener? = null
        override fun onHeadsetDisconnected() {
            IrisLogger.logInfo("onHeadsetDisconnected")
        }

        override fun onHeadsetConnected() {
            IrisLogger.logInfo("onHeadsetConnected")
        }

        override fun onScoAudioDisconnected() {
            IrisLogger.logInfo("onScoAudioDisconnected")
            listener?.onBTScoDisabled()
        }

        override fun onScoAudioConnected() {
            IrisLogger.logInfo("onScoAudioConnected")
            listener?.onBTScoEnabled()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Initialise font
        TypefaceUtil().overridefonts(this, "SERIF", "font/lato_regular.ttf")

        // Initialise Logging
        IrisLogger.init(this.applicationContext)

        bluetoothHelper = BluetoothHelper(applicationContext)

        appContext = applicationContext

        firebaseAnalytics = Firebase.analytics

        // Assigned after everything above, so once instance is readable the helper and context are
        // already set.
        instance = this

        doAsync {
        }
    }

    fun getContext(): Context = appContext

    companion object {
        /**
         * Keeps a reference of the application context
         */
        lateinit var appContext: Context

        private lateinit var firebaseAnalytics: FirebaseAnalytics

        lateinit var instance: DraroNorApplication
    }
}
