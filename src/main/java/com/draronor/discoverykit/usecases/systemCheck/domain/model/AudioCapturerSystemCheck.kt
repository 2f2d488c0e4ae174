/*
 * Checks audio capture permission synchronously inside run(), then sets checkStatus and notifies
 * the view. The Completable completes in both cases, so a missing permission is reported through
 * the status, not as an error.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import androidx.core.app.ComponentActivity
import com.draronor.discoverykit.managers.PermissionManager
import io.reactivex.Completable

/**
 * PermissionManager is built from the ComponentActivity passed in.
 */
data class AudioCapturerSystemCheck(override val title: String, override val context: ComponentActivity) : SystemCheck() {
    val permissionManager = PermissionManager(context)
    override var view: SystemCheckViewInterface? = null


    override fun run(): Completable {
        return Completable.create { emitter ->
            if (permissionManager.audioCapturePermissionsOk()) {
                checkStatus = SystemCheckStatus.Ok
                view?.checkOk()
                emitter.onComplete()
            } else {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
                emitter.onComplete()
            }
        }
    }
}
