/*
 * Turns a recorded video into a reflection, saves or discards it, and queues the video. Each
 * method hands its work to managers built from the same Context when the object is created. The
 * personal device's pair, whose first element names the user, drives user lookup, login and title
 * numbering. Queueing a video also sends a broadcast that only receivers in the same app process
 * get.
 */
package com.draronor.discoverykit.usecases.customizeTitle.domain

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.IrisQueue

class CustomizeTitleInteractorImpl(private val context: Context) :
    CustomizeTitleInteractor {

    companion object {
        /**
         * Action string of the in-app broadcast sent by addVideoToQueue.
         */
        val BROADCAST_VIDEO_SAVED = "BROADCAST_VIDEO_SAVED"
    }

    val irisReflectionData = IrisReflectionDataManager(context)
    val irisVideoData = IrisVideoDataManager(context)
    val irisUsersData = IrisUserDataManager(context)
    val irisRegionManager = IrisRegionManager(context)
    val loginManager = LoginManager(context)
    val personalDeviceManager = PersonalDeviceManager(context)
    val chronosMetaManager = ChronosMetaManager(context)

    override suspend fun newReflectionFromVideo(video: IrisVideo): IrisReflection {
        // The reflection gets its metadata before it is saved, and the video is linked to it only
        // after the save.
        val reflection = irisReflectionData.new(video)
        chronosMetaManager.new(reflection)
        irisReflectionData.saveReflection(reflection)
        irisVideoData.updateVideoWithReflection(video, reflection)
        return reflection
    }

    override suspend fun cancelVideo(video: IrisVideo) {
        irisVideoData.deleteVideo(video)
    }

    override fun isPersonalDevice(): Boolean {
        return personalDeviceManager.isPersonalDevice()
    }

    override suspend fun getPersonalUser(): IrisUser? {
        // When there is no personal device, the result is null and no user lookup runs.
        val personalDevice = personalDeviceManager.personalDevice()
        return personalDevice?.let {
            irisUsersData.userBy(it.first)
        }
    }

    override suspend fun saveReflection(reflection: IrisReflection) {
        irisReflectionData.saveReflection(reflection)
        // Reflections without metadata are saved alone, and no metadata save runs.
        reflection.chronosMetadata?.let { metadata ->
            chronosMetaManager.saveMetadata(metadata)
        }
    }

    override suspend fun videoById(id: Int): IrisVideo? {
        return irisVideoData.videoById(id)
    }

    override fun loginWithPersonalDevice(callback: (Result<IrisUser, Error>) -> Unit) {
        // Without a personal device, login is never attempted and the callback is never invoked.
        personalDeviceManager.personalDevice()?.let {
            loginManager.login(
                it.first,
                it.second,
                { user -> callback.invoke(Result.ok(user)) },
                { error -> callback.invoke(Result.err(error)) }
            )
        }
    }

    override fun addVideoToQueue(video: IrisVideo) {
        // The broadcast goes out even when the video is already queued and nothing is added.
        sendBroadcastChange(BROADCAST_VIDEO_SAVED)
        // The duplicate check relies on IrisVideo equality.
        if (!IrisQueue.getInstance().getAllVideos().contains(video)) {
            IrisQueue.getInstance().add(video)
        }
    }

    override fun titleForUser(user: IrisUser): String {
        // The stored count is read before it is incremented, so the title shows the next number
        val videoCount = personalDeviceManager.videoCountAndIncrementByUser(user.username!!)
        // A returned stored count of 3 gives "<firstName> - Reflection 4".
        return "${user.firstName} - Reflection ${videoCount.inc()}"
    }

    private fun sendBroadcastChange(action: String) {
        val intent = Intent(action)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
