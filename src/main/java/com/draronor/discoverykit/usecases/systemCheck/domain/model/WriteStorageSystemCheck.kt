/*
 * Checks that write-storage permissions are granted. run() returns a Completable that, when
 * subscribed, records Ok or Error in checkStatus and notifies the view, if one is attached.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import androidx.core.app.ComponentActivity

import com.draronor.discoverykit.managers.PermissionManager

import io.reactivex.Completable

data class WriteStorageSystemCheck(
    override val title: String,
    override val context: ComponentActivity
) : SystemCheck() {
    override var view: SystemCheckViewInterface? = null

    val permissionManager = PermissionManager(context)

    override fun run(): Completable {
        return Completable.create {
            if (permissionManager.writesSoragePermissionsOk()) {
                checkStatus = SystemCheckStatus.Ok
                view?.checkOk()
                it.onComplete()
            } else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
                // Failure is reported through checkStatus and the view, not as an error signal, so
                // a following check in a concatenated run is not skipped.
                it.onComplete()
            }
        }
    }
}
