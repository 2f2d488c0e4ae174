package com.draronor.android_sdk.repository

import com.draronor.android_sdk.data.AtlasAPI
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.networking.Resource
import com.draronor.android_sdk.networking.ResponseHandler

class ReflectionsRepository(private val api: AtlasAPI, private val responseHandler: ResponseHandler) {

    /**
     * mobileId identifies the recording, so the server can tell a repeated request; date is
     * "yyyy/MM/dd", the times "HH:mm", all UTC.
     */
    suspend fun createReflection(
        authorizationKey: String,
        mobileId: String,
        date: String?,
        startTime: String?,
        stopTime: String?,
        title: String,
        lessonCode: String?
    ): Resource<IrisCreateReflectionResponse> {
        return try {
            responseHandler.handleSuccess(
                api.createReflection(AuthRepository.mobileApiKey, authorizationKey, mobileId, date, startTime, stopTime, title, lessonCode)
            )
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }
}
