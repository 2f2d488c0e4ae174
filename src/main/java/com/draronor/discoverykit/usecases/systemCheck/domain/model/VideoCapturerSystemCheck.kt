/*
 * Checks that video-capture permissions are granted. run() returns a Completable that, when
 * subscribed, sets checkStatus to Ok or Error and tells the attached view, if there is one.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import androidx.core.app.ComponentActivity

import com.draronor.discoverykit.managers.PermissionManager

import io.reactivex.Completable

data class VideoCapturerSystemCheck(
    override val title: String,
    override val context: ComponentActivity
): SystemCheck() {
    override var view: SystemCheckViewInterface? = null

    val permissionManager = PermissionManager(context)

    override fun run(): Completable {
        return Completable.create {
            if (permissionManager.videoCapturePermissionsOk()) {
                checkStatus = SystemCheckStatus.Ok
                view?.checkOk()
                it.onComplete()
            } else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
                // Completes even when the check fails, so checks concatenated after this one still
                // run.
                it.onComplete()
            }
        }
    }
}
