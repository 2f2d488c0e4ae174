package com.draronor.discoverykit.model

/**
 * Told by [IrisVideo] about upload progress and status changes.
 */
interface UploadProgressListener {
    fun onUploadProgressChanged(progress: Float, bytesSent: Long, bytesTotal: Long)
    fun onStatusChanged(video: IrisVideo)
}
