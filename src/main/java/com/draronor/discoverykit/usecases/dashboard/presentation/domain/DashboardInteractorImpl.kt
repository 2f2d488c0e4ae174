/*
 * Gives the dashboard its login and delete operations by delegating to a login manager, the shared
 * upload queue and the video data manager, each built once per instance. The login method turns
 * the manager's separate success and failure callbacks into one Result callback. The delete method
 * takes the video out of the queue before removing its stored data.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.domain

import android.content.Context
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.IrisQueue

internal class DashboardInteractorImpl(context: Context) : DashboardInteractor {
    private val irisVideoData = IrisVideoDataManager(context)
    private val irisQueue = IrisQueue.getInstance()
    private val loginManager = LoginManager(context)
    override fun login(
        username: String,
        password: String,
        callback: (Result<IrisUser, Error>) -> Unit
    ) {
        // The user or error is wrapped as Ok or Err so the caller handles one callback type.
        loginManager.login(username, password,
            { user -> callback(Result.ok(user)) }, { error -> callback(Result.err(error)) }
        )
    }

    override suspend fun delete(irisVideo: IrisVideo): Result<Boolean, Error> {
        irisQueue.remove(irisVideo)
        irisVideoData.deleteVideo(irisVideo)
        // Ok(true) is returned once both calls finish; neither call's outcome is checked here.
        return Result.ok(true)
    }
}
