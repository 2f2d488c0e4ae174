/*
 * Runs the dashboard's delete flow, choosing a confirmation dialog by the video's state. An
 * uploaded video gets a warning dialog. A video whose reflection has no user gets an input alert.
 * Otherwise the user must re-enter the password, and deletion goes ahead only after a successful
 * login. Deletion runs in a GlobalScope coroutine and then switches to the main thread to remove
 * the row. The cancel path and the failure paths call reloadItem(position) so the row is restored.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.presenter

import android.content.Context
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.DashboardInteractor
import com.draronor.discoverykit.usecases.dashboard.presentation.view.DashboardView
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.IrisQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The data manager and queue default to fresh or shared instances, and callers may pass their own.
 */
internal class DashboardPresenter(
    val view: DashboardView,
    val context: Context,
    val interactor: DashboardInteractor,
    val videoDataManager: IrisVideoDataManager = IrisVideoDataManager(context),
    val irisQueue: IrisQueue = IrisQueue.getInstance()
) {


    /**
     * The position is the list row that is either removed or reloaded once the user answers the
     * dialog.
     */
    fun deleteVideo(position: Int, video: IrisVideo) {
        IrisLogger.logInfo(video.reflection, "DashboardPresenter: deleteVideo")
        if (video.isUploaded) {
            Alerts.showChooseError(
                context,
                context.getString(R.string.uploads_delete_title_warning),
                context.getString(R.string.uploads_delete_desc_warning),
                {
                    // The delete suspends off the UI callback, and view updates go back to
                    // Dispatchers.Main because the view must be touched on the main thread.
                    GlobalScope.launch {
                        interactor.delete(video)
                        withContext(Dispatchers.Main) {
                            view.deleteItemFromList(position)
                        }
                    }
                },
                { view.reloadItem(position) }
            )
        }
        else {
            // A null reflection also yields a null user, so it takes this input-alert path too.
            if (video.reflection?.user == null) {
                requestOtpForDelete(
                    position,
                    video,
                    context.getString(R.string.uploads_delete_existing_desc_warning)
                )
            } else {
                // The username is prefilled in the login alert; the next three arguments are the
                // password handler, the cancel handler and the confirm button text.
                Alerts.showLoginAlert(
                    context, video.reflection?.user?.username,
                    context.getString(R.string.uploads_delete_existing_desc_warning),
                    { password ->
                        val username =video.reflection?.user?.username
                        // The username is read again inside the callback, and if it is null no
                        // login is tried and the row is reloaded.
                        if (username != null) {
                            interactor.login(username, password) { loginResult ->
                                if (loginResult is Result.Ok) {
                                    // This repeats the interactor's delete steps, queue removal
                                    // and then data deletion, but calls the presenter's own
                                    // videoDataManager.
                                    irisQueue.remove(video)
                                    GlobalScope.launch {
                                        videoDataManager.deleteVideo(video)
                                        withContext(Dispatchers.Main) {
                                            view.deleteItemFromList(position)
                                        }
                                    }
                                } else if (loginResult is Result.Err) {
                                    view.reloadItem(position)
                                }
                            }
                        } else {
                            view.reloadItem(position)
                        }
                    },
                    {
                        view.reloadItem(position)
                    }, context.getString(R.string.upload_delete_text)
                )
            }
        }
    }

    /**
     * Shows an input alert whose first callback reloads the row and whose second deletes the video
     * through the interactor and then removes the row on the main thread.
     */
    private fun requestOtpForDelete(
        position: Int,
        video: IrisVideo,
        message: String? = null
    ) {
        IrisLogger.logInfo(video.reflection, "DashboardPresenter: requestOtpForDelete")
        Alerts.showInputAlert(
            context, message, null,
            {
                view.reloadItem(position)
            },
            {
                // The entered input is not passed on; confirming deletes the video directly.
                GlobalScope.launch {
                    interactor.delete(video)
                    withContext(Dispatchers.Main) {
                        view.deleteItemFromList(position)
                    }
                }
            }
        )


    }
}
