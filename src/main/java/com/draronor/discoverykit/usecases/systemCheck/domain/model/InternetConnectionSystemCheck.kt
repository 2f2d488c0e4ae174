/*
 * Checks connectivity when subscribed and produces Ok or Error. Both paths set checkStatus, notify
 * the view if one is attached, and complete normally.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.content.Context

import com.draronor.discoverykit.managers.ConnectivityManager

import io.reactivex.Completable

data class InternetConnectionSystemCheck(override val title: String,
                                         override val context: Context) : SystemCheck() {
    val connectivity = ConnectivityManager(context)
    override var view: SystemCheckViewInterface? = null

    override fun run(): Completable {
        return Completable.create {
            if(connectivity.isCurrentlyConnected()) {
                checkStatus = SystemCheckStatus.Ok
                // With a null view, only checkStatus records the result.
                view?.checkOk()
                it.onComplete()
            }
            else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
                it.onComplete()
            }
        }
    }

}
