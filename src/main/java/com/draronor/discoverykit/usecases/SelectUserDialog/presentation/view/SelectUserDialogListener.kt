package com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view

import com.draronor.discoverykit.model.IrisUser

interface SelectUserDialogListener {
    fun onAdUser()
    fun onUserSelected(user: IrisUser)
}
