package com.draronor.discoverykit.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build

/**
 * Follows a Bluetooth headset: between start() and stop() it routes audio over SCO while a
 * headset is connected and reports connection and SCO changes through the open callbacks.
 */
open class BluetoothHeadsetUtils(private val context: Context) {
    var mConnectedHeadset: BluetoothDevice? = null
    var isOnHeadsetSco = false
        private set
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var started = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            when (intent.action) {
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                        onHeadsetConnected()
                        audioManager.startBluetoothSco()
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED && mConnectedHeadset != null) {
                        mConnectedHeadset = null
                        onHeadsetDisconnected()
                    }
                }
                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                    when (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR)) {
                        AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                            isOnHeadsetSco = true
                            audioManager.isBluetoothScoOn = true
                            onScoAudioConnected()
                        }
                        AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> if (isOnHeadsetSco) {
                            isOnHeadsetSco = false
                            audioManager.isBluetoothScoOn = false
                            onScoAudioDisconnected()
                        }
                    }
                }
            }
        }
    }

    fun start() {
        if (started) return
        started = true
        val filter = IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else context.registerReceiver(receiver, filter)
        // A headset connected before start gives no broadcast: ask the headset profile.
        BluetoothAdapter.getDefaultAdapter()?.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                val device = try { proxy.connectedDevices.firstOrNull() } catch (e: SecurityException) { null }
                if (device != null && mConnectedHeadset == null && started) {
                    mConnectedHeadset = device
                    onHeadsetConnected()
                    audioManager.startBluetoothSco()
                }
                BluetoothAdapter.getDefaultAdapter()?.closeProfileProxy(profile, proxy)
            }

            override fun onServiceDisconnected(profile: Int) {}
        }, BluetoothProfile.HEADSET)
    }

    fun stop() {
        if (!started) return
        started = false
        context.unregisterReceiver(receiver)
        if (isOnHeadsetSco) {
            audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = false
            isOnHeadsetSco = false
            onScoAudioDisconnected()
        }
        mConnectedHeadset = null
    }

    fun bluetoothDeviceName(): String =
        try { mConnectedHeadset?.name } catch (e: SecurityException) { null } ?: ""

    open fun onHeadsetConnected() {}
    open fun onHeadsetDisconnected() {}
    open fun onScoAudioConnected() {}
    open fun onScoAudioDisconnected() {}
}
