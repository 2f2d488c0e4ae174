package com.draronor.discoverykit.usecases.dashboard.presentation.view

import com.draronor.discoverykit.model.IrisVideo

interface UploadDetailView {
    fun setListeners()
    fun refreshVideoStatus(video: IrisVideo)
    fun goBack()
    fun showSnackBar(text: String)
}
