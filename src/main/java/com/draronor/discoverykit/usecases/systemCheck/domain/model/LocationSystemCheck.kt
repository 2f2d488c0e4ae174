/*
 * Checks location permissions when subscribed and produces Ok or Error. Either way it updates
 * checkStatus, tells an attached view, and completes normally, never with onError.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.content.Context

import com.draronor.discoverykit.managers.Location

import io.reactivex.Completable

data class LocationSystemCheck(override val title: String,
                               override val context: Context) : SystemCheck() {
    val location = Location(context, null)
    override var view: SystemCheckViewInterface? = null

    override fun run(): Completable {
        return Completable.create {
            if(location.locationPermissionsOk()) {
                checkStatus = SystemCheckStatus.Ok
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
