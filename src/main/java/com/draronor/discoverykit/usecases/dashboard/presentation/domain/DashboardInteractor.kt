package com.draronor.discoverykit.usecases.dashboard.presentation.domain

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

interface DashboardInteractor {
    fun login(username: String, password: String, callback: (Result<IrisUser, Error>) -> Unit)
    suspend fun delete(irisVideo: IrisVideo): Result<Boolean, Error>
}
