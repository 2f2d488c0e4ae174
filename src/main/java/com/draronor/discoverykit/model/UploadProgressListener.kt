package com.draronor.discoverykit.model

interface UploadProgressListener {
    fun onUploadProgressChanged(progress: Float, bytesSent: Long, bytesTotal: Long)
    fun onStatusChanged(video: IrisVideo)
}
