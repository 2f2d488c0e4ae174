package com.draronor.discoverykit.usecases.personalSharedSettings.domain

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.model.IrisUser

interface PersonalSettingsInteractor {
    fun isPersonalDevice(): Boolean
    fun hasBeenSet(): Boolean
    suspend fun savePersonalDevice(username: String, password: String)
    fun saveSharedDevice()
    fun getPersonalDevice(): Pair<String, String>?
    suspend fun getUserFromDatabase(): IrisUser?
    fun currentRegion(): IrisRegion
}
