/*
 * Checks an S3 upload end to end: it creates a video with a reflection, logs in as "demo-user",
 * asks irisReflectionManager.uploadVideo for upload authorization, then copies a bundled asset to
 * app storage and uploads it with TransferUtility. The outcome goes to checkStatus and the view
 * callbacks, not to the Completable. That Completable completes as soon as the coroutine is
 * launched. clean() relies on the video and profileOnDevice that startUpload sets.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

import android.content.Context
import android.os.Environment
import android.util.Log
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisReflectionManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.regionFromEndpoint
import com.draronor.discoverykit.model.IrisVideo
import io.reactivex.Completable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

data class AmazonUploadSystemCheck(override val title: String, override val context: Context) : SystemCheck() {
    val loginManager = LoginManager(context)
    val irisReflectionManager = IrisReflectionManager(context)

    val reflectionDataManager = IrisReflectionDataManager(context)
    val videoManager = IrisVideoDataManager(context)
    /**
     * Set by startUpload and read by clean(), so clean() does nothing if called before a run has
     * begun.
     */
    private var video: IrisVideo? = null
    /**
     * Recorded before login2, so it reflects whether the profile existed before this check logged
     * in.
     */
    private var profileOnDevice = false
    /**
     * Holds the last percentage from onProgressChanged and stays 0 until the first progress event.
     */
    var percentageProgress = 0

    override var view: SystemCheckViewInterface? = null


    /**
     * Completion here only means the upload was started; the result arrives later through
     * checkStatus and view.
     */
    override fun run(): Completable {
        return Completable.create { emitter ->
            GlobalScope.launch { startUpload() }
            emitter.onComplete()
        }
    }

    private suspend fun startUpload() {
        val video = videoManager.new()
        this.video = video

        video.reflection = reflectionDataManager.new(video)

        profileOnDevice = loginManager.userDataManager.userExist("demo-user")
        when (val loginResult = loginManager.login2("demo-user", "PASSWORD_PLACEHOLDER", true, true)) {
            is Result.Err -> {
                // Switches to the main dispatcher before updating checkStatus and the view.
                withContext(Dispatchers.Main) {
                    checkStatus = SystemCheckStatus.Error
                    view?.checkError()
                }
                // On login failure, removes the video and reflection created above.
                clean()
            }
            is Result.Ok -> {
                // The logged-in user is stored on the reflection so clean() can later delete it,
                // unless it is a profile that was on the device before the check.
                video.reflection?.user = loginResult.value
                // An Ok callback carries the AuthorizePrimaryResponse, which supplies the bucket
                // and key prefix for prepareForUpload.
                irisReflectionManager.uploadVideo(video, { info ->
                    when (info) {
                        is Result.Ok -> prepareForUpload(info.value, video)
                        is Result.Err -> {
                            checkStatus = SystemCheckStatus.Error
                            view?.checkError()
                        }
                    }
                }, true)
            }
        }
    }

    fun clean() {
        GlobalScope.launch {
            video?.let { videoManager.deleteVideo(it) }
            // takeUnless gives null when the profile was already on the device, so deleteUser is
            // skipped; it is also skipped when no user was stored because login failed.
            video?.reflection?.user?.takeUnless { profileOnDevice }?.let { loginManager.userDataManager.deleteUser(it) }
        }
    }

    private fun prepareForUpload(info: AuthorizePrimaryResponse, irisVideo: IrisVideo?) {
        // For example, the prefix "abc" gives "abc/1234567890_part_1.mov", and the uploaded bytes
        // are still the sample asset.
        val key = "${info.upload.parameters.objectNamePrefix}/1234567890_part_1.mov"

        var transferUtility: TransferUtility? = null
        // The client is built only when the video has awsDetails, from the temporary session
        // credentials, with the region derived from the endpoint and the endpoint given an https
        // scheme.
        irisVideo?.awsDetails?.let { awsDetails ->
            val credentials = BasicSessionCredentials(awsDetails.accessKey, awsDetails.secretKey, awsDetails.tokenTemporary)
            val s3Client = AmazonS3Client(credentials, IrisRegionManager.getInstance(DraroNorApplication.appContext).regionFromEndpoint(awsDetails.endpoint))
            s3Client.setEndpoint("https://" + awsDetails.endpoint)
            transferUtility = TransferUtility.builder().s3Client(s3Client).context(context).build()
        }

        irisVideo?.let {
            try {
                // The asset is written to the app's external DCIM directory, and the same path is
                // then handed to upload() as a File.
                toFile(context.resources.assets.open("sampleipod.m4v"), context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.toString() + "/sampleipod.m4v")
                val transferObserver = transferUtility!!.upload(info.upload.parameters.bucket, key, File("${context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.toString()}/sampleipod.m4v"))
                setTransferObserverListeners(transferObserver, info)
            } catch (e: IOException) {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
            }
        }
    }

    private fun setTransferObserverListeners(transferObserver: TransferObserver, info: AuthorizePrimaryResponse) {
        transferObserver.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                // Only COMPLETED and FAILED change the status; all other transfer states are
                // ignored.
                when (state) {
                    TransferState.COMPLETED -> {
                        checkStatus = SystemCheckStatus.Ok
                        view?.checkOk()
                    }
                    TransferState.FAILED -> {
                        checkStatus = SystemCheckStatus.Error
                        view?.checkError()
                    }
                    else -> {
                        // do nothing
                    }
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // Uses float division before truncating, so 512 of 2048 bytes gives 0.25 * 100 =
                // 25.
                val percentage = (bytesCurrent.toFloat() / bytesTotal * 100).toInt()
                percentageProgress = percentage
                view?.onProgress(percentage)
                // The MB figure uses integer division, so 3,500,000 bytes logs as 3.
                Log.d("Iris", "progress: $bytesCurrent Bytes, ${(bytesCurrent / 1024) / 1024} MB / $bytesTotal percentage: $percentage")
            }

            // Transfer errors are reported the same way as a FAILED state.
            override fun onError(id: Int, ex: Exception) {
                checkStatus = SystemCheckStatus.Error
                view?.checkError()
            }
        })
    }
}
