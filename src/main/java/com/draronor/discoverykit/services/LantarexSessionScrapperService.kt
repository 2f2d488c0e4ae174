package com.draronor.discoverykit.services

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.draronor.discoverykit.R
import com.draronor.discoverykit.managers.IrisLantarexManager

/**
 * Keeps the app in the foreground while a remote-support session captures the screen: from
 * Android Q on, a MediaProjection is only granted to an app running a foreground service of type
 * mediaProjection, and from Android 14 on such a service goes foreground only after the user has
 * agreed to the capture. IrisLantarexManager starts it with that answer (and creates the
 * notification channel first); once in the foreground, it hands the answer on to the session.
 */
class LantarexSessionScrapperService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        val notification = builder
            .setContentTitle(getString(R.string.app_name))
            .setSmallIcon(android.R.drawable.ic_menu_share)
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        IrisLantarexManager.instance.lantarexSession?.grantScraperPermission(
            intent!!.getIntExtra(RESULT_CODE, 0), intent.getParcelableExtra(RESULT_DATA))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        const val CHANNEL_ID = "com.draronor.discoverykit"
        private const val NOTIFICATION_ID = 2
        const val RESULT_CODE = "resultCode"
        const val RESULT_DATA = "resultData"
    }
}
