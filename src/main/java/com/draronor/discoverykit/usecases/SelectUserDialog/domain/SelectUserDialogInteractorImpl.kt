package com.draronor.discoverykit.usecases.SelectUserDialog.domain

import androidx.fragment.app.FragmentActivity
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.model.IrisUser

class SelectUserDialogInteractorImpl(activity: FragmentActivity) {
    private val irisUserData = IrisUserDataManager(activity)

    fun users() = irisUserData.usersInDatabase()

    suspend fun deleteUser(user: IrisUser): Boolean = irisUserData.deleteUser(user)
}
