package com.draronor.discoverykit.model

interface UploadStatusListener {
    fun onUploadStatusChanged(video: IrisVideo)
}
