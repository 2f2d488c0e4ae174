package com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view

import com.draronor.discoverykit.model.IrisUser

interface PersonalSettingsView {
    fun showUserSaved(user: IrisUser)
    fun showToast(message: String)
    fun personalSelected()
    fun sharedSelected()
    fun nonSelected()
    fun showMessage(message: String)
    fun onOptionSaved()
    fun showLoading()
    fun hideLoading()
}
