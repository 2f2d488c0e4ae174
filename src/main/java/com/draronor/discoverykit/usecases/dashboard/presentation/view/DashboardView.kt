package com.draronor.discoverykit.usecases.dashboard.presentation.view

interface DashboardView {
    fun showBarMessage(message: String, action: (() -> Unit)?)
    fun deleteItemFromList(position: Int)
    fun reloadItem(position: Int)
}
