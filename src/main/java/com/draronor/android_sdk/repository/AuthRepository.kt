package com.draronor.android_sdk.repository

import com.draronor.android_sdk.data.AtlasAPI
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginResponse
import com.draronor.android_sdk.networking.Resource
import com.draronor.android_sdk.networking.ResponseHandler
import retrofit2.await

class AuthRepository(private val api: AtlasAPI, private val responseHandler: ResponseHandler) {

    /**
     * isTest logs in with the system check's test key instead of the app's.
     */
    suspend fun login(request: IrisLoginRequest, isTest: Boolean): Resource<IrisLoginResponse> {
        return try {
            responseHandler.handleSuccess(api.login(if (isTest) testApiKey else mobileApiKey, request).await())
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    suspend fun primaryAuth(
        request: AuthorizePrimaryRequest,
        authorizationKey: String,
        appVersion: String,
        versionRecorded: String,
        apiKey: String,
        db: String?,
        productionMode: String?
    ): Resource<AuthorizePrimaryResponse> {
        return try {
            responseHandler.handleSuccess(
                api.authorizePrimary(request, authorizationKey, appVersion, versionRecorded, apiKey, db, productionMode)
            )
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    companion object {
        const val mobileApiKey = "MOBILE_API_KEY_PLACEHOLDER"
        private const val testApiKey = "mobile_key"
    }
}
