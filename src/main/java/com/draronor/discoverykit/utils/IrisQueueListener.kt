package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

interface IrisQueueListener {
    fun onCurrentUploadChanged(video: IrisVideo)
}
