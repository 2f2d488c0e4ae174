/*
 * Uploads recorded videos to S3 one at a time through a process-wide queue. Adding a video, or the
 * connection coming back, runs checkAndStartNextUpload, which starts the first queued video only
 * while no video is inProgress. A start first asks irisReflectionManager.uploadVideo for approval,
 * then builds a TransferUtility from the video's awsDetails and either resumes a matching transfer
 * or begins a new one. Transfer callbacks update the video and the listener; on COMPLETED,
 * confirmUpload reports completion, and finished saves the video and starts the next queued one.
 * The videos array and currentVideoUpload are shared state; add and checkAndStartNextUpload are
 * synchronized on the instance.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.util.Log

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.IrisReflectionManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.regionFromEndpoint
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.R

import io.reactivex.schedulers.Schedulers

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so getInstance is the only way to get an instance.
 */
class IrisUploader private constructor(val context: Context) {

    companion object {
        /**
         * Volatile lets the unlocked first read in getInstance see an instance that is fully
         * built, as double-checked locking needs.
         */
        @Volatile
        private var _instance: IrisUploader? = null

        /**
         * Passed to the S3 ClientConfiguration as the retry count and as connection and socket
         * timeouts in milliseconds.
         */
        val MAX_ERROR_RETRY = 2
        val CONNECTION_TIMEOUT_IN_MS = 20000
        val SOCKET_TIMEOUT_IN_MS = 30000

        fun getInstance(): IrisUploader {
            return _instance ?: synchronized(this) {
                // Always built from the application context, whichever caller asks first.
                _instance ?: IrisUploader(DraroNorApplication.appContext).also {
                    _instance = it
                }
            }
        }
    }

    var listener: IrisUploaderListener? = null
    var currentVideoUpload: IrisVideo? = null

    /**
     * Videos are only ever appended here; finished ones stay with status completed, so the queued
     * and inProgress filters skip them.
     */
    private var videos: Array<IrisVideo> = arrayOf()
    private val irisReflectionManager: IrisReflectionManager = IrisReflectionManager(context)
    private val irisVideoData: IrisVideoDataManager =
        IrisVideoDataManager(context)
    private val connectivityManager: ConnectivityManager =
        ConnectivityManager(context)
    private var transferObservers = ArrayList<TransferObserver>()

    /**
     * Each time the connection becomes active, the queue is checked again, which retries videos
     * that went back to queued.
     */
    init {
        connectivityManager
            .connectionActivatedObserver
            .subscribeOn(Schedulers.io())
            .subscribe {
                if (it) {
                    checkAndStartNextUpload()
                }
            }
    }

    @Synchronized
    fun add(video: IrisVideo) {

        Log.d("dk", "IrisUploader:add video $video")

        video.uploadStatus = UploadStatus.queued

        videos += video

        checkAndStartNextUpload()
    }

    @Synchronized
    fun checkAndStartNextUpload() {
        // Any inProgress video blocks a new start, which keeps uploads strictly one at a time.
        if (isUploading()) {
            return
        }

        val video = videos.filter { it.uploadStatus == UploadStatus.queued }.firstOrNull()
        if (video == null) {
            return
        }

        startUpload(video)
    }

    private fun startUpload(video: IrisVideo) {
        // Marked inProgress before the asynchronous approval call, so concurrent checks already
        // see an upload running.
        video.uploadStatus = UploadStatus.inProgress
        primary(video)
    }

    private fun primary(video: IrisVideo) {
        // On Err the error is recorded and reported, and the status is left unchanged.
        irisReflectionManager.uploadVideo(video, {
            if (it is Result.Ok) {
                uploadVideo(video)
            } else if (it is Result.Err) {
                video.error = it.error
                listener?.onUploadStatusChanged(video)
            }
        })
    }

    private fun uploadVideo(video: IrisVideo) {

        IrisLogger.logInfo(video, "IrisUploader:uploadVideo")

        val awsDetails = video.awsDetails
        // With no AWS details the video goes back to queued without a listener call, so a later
        // check can pick it up again.
        if (awsDetails == null) {
            IrisLogger.logInfo(video, "IrisUploader:uploadVideo No AWS details")
            video.uploadStatus = UploadStatus.queued
            return
        }

        currentVideoUpload = video

        val transferUtility = transferUtilityFromAwsDetails(awsDetails)

        //
        // If a transfer for this video already exists under this authorization's key, resume it
        //
        val transferObserver = transferUtility.transferObserverByVideo(video)
        // A transfer that survived earlier, matched by file path and upload key, is resumed
        // instead of starting a second upload of the same file.
        if (transferObserver != null) {
            transferUtility.resume(transferObserver.id)
            transferObservers.add(transferObserver)
            setTransferObserverListeners(transferObserver, video)
        } else {
            video.file?.let {
                // A new upload targets the bucket and uploadKey given in awsDetails.
                setTransferObserverListeners(transferUtility.upload(awsDetails.bucket, awsDetails.uploadKey, it), video)
            } ?: run {
                video.error = Error("File not found: ${video.localPath}")
                listener?.onUploadStatusChanged(video)
            }
        }

        // Runs after both branches, including when the file was missing.
        CurrentVideoManager.instance.currentVideoChanged()
    }

    private fun setTransferObserverListeners(transferObserver: TransferObserver, video: IrisVideo) {
        transferObserver.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                IrisLogger.logInfo(video, "IrisUploader:onStateChanged $state")
                when (state) {
                    TransferState.COMPLETED -> {
                        // confirmUpload suspends, so it runs in a coroutine rather than on the
                        // callback thread.
                        GlobalScope.launch {
                            confirmUpload(video)
                        }
                    }
                    TransferState.FAILED -> {
                        // A FAILED transfer is reported with the upload_cancelled text.
                        video.error = Error(context.resources.getString(R.string.upload_cancelled))
                        listener?.onUploadStatusChanged(video)
                        video.restartUploadAttempts()
                    }
                    TransferState.IN_PROGRESS -> {
                        video.uploadStatus = UploadStatus.inProgress
                        listener?.onUploadStatusChanged(video)
                    }
                    else -> {
                    }
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {

                // Progress is a fraction, for example 5,242,880 of 20,971,520 bytes gives 0.25.
                // Float division means a bytesTotal of 0 gives NaN or Infinity instead of
                // throwing.
                val percentage = bytesCurrent.toFloat() / bytesTotal
                video.updateUploadProgress(percentage, bytesCurrent, bytesTotal)
                // The MB figure uses integer division, so 5,242,880 bytes logs as 5.
                Log.d("dk", "IrisUploader:progress: $bytesCurrent Bytes, ${bytesCurrent / 1024 / 1024} MB / $bytesTotal percentage: ${(100 * percentage).toInt()}")
            }

            override fun onError(id: Int, ex: Exception) {
                IrisLogger.logErrorVideo(video, ex.localizedMessage)
                video.error = Error(ex.localizedMessage)
                listener?.onUploadStatusChanged(video)
                video.restartUploadAttempts()
            }
        })
    }

    suspend fun confirmUpload(video: IrisVideo) {
        IrisLogger.logInfo(video, "IrisUploader:confirmUpload")
        // On Ok, currentVideoUpload is cleared before finished runs. In both cases the listener is
        // then notified on the main thread.
        when (val result = irisReflectionManager.completed(video)) {
            is Result.Ok -> {
                currentVideoUpload = null
                finished(video)
            }
            is Result.Err -> {
                video.error = result.error
            }
        }
        withContext(Dispatchers.Main) {
            listener?.onUploadStatusChanged(video)
        }
    }

    private suspend fun finished(irisVideo: IrisVideo) {
        // Saves the uploaded flag, the upload date and the completed status before updateVideo
        // stores them.
        irisVideo.setUploaded(true)
        irisVideo.setUploadedDate(Date())
        irisVideo.uploadStatus = UploadStatus.completed
        irisVideoData.updateVideo(irisVideo)

        // The video is no longer inProgress, so this check can start the next queued video.
        checkAndStartNextUpload()

        withContext(Dispatchers.Main) {
            CurrentVideoManager.instance.currentVideoChanged()
        }
    }

    fun TransferUtility.transferObserverByVideo(video: IrisVideo): TransferObserver? = getTransfersWithType(TransferType.UPLOAD).filter {

        // When awsDetails is null, the key is compared with null.
        it.absoluteFilePath == video.localPath && it.key == video.awsDetails?.uploadKey

    }.firstOrNull()

    private fun transferUtilityFromAwsDetails(details: IrisVideo.AwsDetails): TransferUtility {

        // Temporary session credentials are built from the access key, secret key and token in
        // awsDetails.
        val sessionCredentials =
            BasicSessionCredentials(details.accessKey, details.secretKey, details.tokenTemporary)

        val clientConfiguration = ClientConfiguration()
            .withMaxErrorRetry(MAX_ERROR_RETRY)
            .withConnectionTimeout(CONNECTION_TIMEOUT_IN_MS)
            .withSocketTimeout(SOCKET_TIMEOUT_IN_MS)

        val s3Client = AmazonS3Client(
            sessionCredentials,
            IrisRegionManager.getInstance(
                DraroNorApplication.appContext
            ).regionFromEndpoint(details.endpoint),
            clientConfiguration
        )

        // The client's endpoint is overridden with an https URL on details.endpoint; the region
        // passed above is derived from the same endpoint.
        s3Client.setEndpoint("https://" + details.endpoint)

        return TransferUtility.builder().s3Client(s3Client).context(DraroNorApplication.appContext).build()
    }

    fun isUploading(): Boolean {

        // True as soon as at least one video is inProgress.
        return videos.filter {
            it.uploadStatus == UploadStatus.inProgress
        }.size > 0
    }
}
