/*
 * Checks whether the current region's server can be reached, and only tries when the device is
 * online. Offline, it sets Error and completes at once on the subscribing thread. Online, a
 * background coroutine opens a connection to the server-info endpoint and sets checkStatus. Then a
 * Main-thread coroutine notifies the view and completes. Both outcomes end with onComplete, so
 * callers read the result from checkStatus.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.content.Context

import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.managers.ConnectivityManager

import io.reactivex.Completable

import java.net.URL
import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

data class DraroNorServerSystemCheck(override val title: String,
                                        override val context: Context) : SystemCheck() {
    val connectivity = ConnectivityManager(context)
    override var view: SystemCheckViewInterface? = null
    private val SERVERINFO_ENDPOINT = "/v0/server-info"
    override fun run(): Completable {
        return Completable.create { completable ->
            if (connectivity.isCurrentlyConnected()) {
                GlobalScope.launch(Dispatchers.Default) {
                    try {
                        val url =
                            URL(IrisRegionManager.getInstance(context).currentRegion.url + SERVERINFO_ENDPOINT).openConnection()
                        // Only the connect phase has a 5000 ms limit; no read timeout is set.
                        url.setConnectTimeout(5000)
                        // Only connects and reads no response, so any HTTP status counts as Ok. An
                        // unreachable host or a timeout throws into the catch below.
                        url.connect()
                        (url as? HttpURLConnection)?.disconnect()
                        checkStatus = SystemCheckStatus.Ok
                        // View callbacks are posted to Main so the view can update UI.
                        GlobalScope.launch(Dispatchers.Main) {
                            view?.checkOk()
                            completable.onComplete()
                        }
                    } catch (e: Exception) {
                        checkStatus = SystemCheckStatus.Error
                        GlobalScope.launch(Dispatchers.Main) {
                            view?.checkError()
                            completable.onComplete()
                        }
                    }
                }}else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
                completable.onComplete()
            }
        }
    }
}
