package com.draronor.discoverykit.usecases.customizeTitle.presentation.view

import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.customizeTitle.presentation.presenter.CustomizeTitlePresenter

interface CustomizeTittleView {
    fun onCreateMain(presenter: CustomizeTitlePresenter)
    fun setVideo(video: IrisVideo)
    fun showError(error: String)
    fun showLoading()
    fun hideLoading()
    fun showAlertConfirmation(title: String, message: String, okTapped: () -> Unit)
}
