package com.draronor.discoverykit.managers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Checks the runtime permissions the app needs; requests them when built with an activity.
 */
class PermissionManager(private val context: Context) {

    private fun granted(vararg permissions: String) = permissions.all {
        context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    }

    fun audioCapturePermissionsOk() = granted(Manifest.permission.RECORD_AUDIO)

    fun videoCapturePermissionsOk() = granted(Manifest.permission.CAMERA)

    // Scoped storage: from Android 10 the app's own folders need no permission.
    fun writesSoragePermissionsOk() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun isBluetoothPermissionEnabled() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) granted(Manifest.permission.BLUETOOTH_CONNECT)
        else granted(Manifest.permission.BLUETOOTH)

    fun recordingPermissionsOk() = audioCapturePermissionsOk() && videoCapturePermissionsOk() && writesSoragePermissionsOk()

    /**
     * Asks the activity for every permission still missing (the answer comes to its
     * onRequestPermissionsResult with [REQUEST_RECORDING_PERMISSIONS]); true when recording may go on.
     */
    fun requestRecording(): Boolean {
        val wanted = mutableListOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) wanted.add(Manifest.permission.BLUETOOTH_CONNECT)
        val missing = wanted.filter {
            context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) (context as? Activity)?.requestPermissions(missing.toTypedArray(), REQUEST_RECORDING_PERMISSIONS)
        return recordingPermissionsOk()
    }

    companion object {
        const val REQUEST_RECORDING_PERMISSIONS = 100
        const val REQUEST_BLUETOOTH_PERMISSIONS = 101
    }
}
