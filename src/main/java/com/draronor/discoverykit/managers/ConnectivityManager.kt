/*
 * Wraps the platform connectivity service for two uses: synchronous checks on the active network,
 * and an Observable that reports connection changes as true or false. The service handle is
 * resolved once when the object is built and is shared by both. The Observable comes from
 * Observable.create, so each subscriber registers its own network callback, and that callback is
 * unregistered when the subscription is disposed.
 */
package com.draronor.discoverykit.managers

import android.content.Context
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ConnectivityManager(context: Context) {

    /**
     * Must stay declared above connectionActivatedObserver, because properties initialize in
     * declaration order and the Observable is built from this handle.
     */
    private val connectivityManager: android.net.ConnectivityManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(android.net.ConnectivityManager::class.java)
        } else {
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        }

    val connectionActivatedObserver: Observable<Boolean> =
        observerConnectivityChanged(connectivityManager)

    /**
     * Below Android M there is no capabilities lookup, so this always returns false there. With no
     * active network the lookup gives null, and the result is also false.
     */
    fun isMobileConnection(): Boolean {
        val networkCapabilities =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            } else {
                null
            }
        return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
    }

    fun isCurrentlyConnected(): Boolean {
        // A null activeNetworkInfo, meaning there is no default network, counts as not connected.
        return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }

    private fun observerConnectivityChanged(connectivityManager: android.net.ConnectivityManager): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            val networkCallback = object : android.net.ConnectivityManager.NetworkCallback() {
                private var networkTimeout: Disposable? = null
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Cancels the five-second timer started by an earlier onLost if a network
                    // comes back first.
                    networkTimeout?.dispose()
                    emitter.onNext(true)
                }

                override fun onLosing(network: Network, maxMsToLive: Int) {
                    super.onLosing(network, maxMsToLive)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    emitter.onNext(false)
                    networkTimeout = Single.timer(5, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { _ ->
                        }
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    emitter.onNext(false)
                }
            }

            // The request matches any network that fits it, so with two networks up, losing one
            // emits false even though the other remains.
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(), networkCallback
            )

            emitter.setCancellable {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            }
        }
    }
}
