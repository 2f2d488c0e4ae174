package com.draronor.android_sdk.data

import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.confirm.IrisConfirmResponse
import com.draronor.android_sdk.data.createReflection.IrisCreateReflectionResponse
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginResponse
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The backend's calls. Every call carries the app's key; all but login carry the user's
 * authorization key. A null header is left out.
 */
interface AtlasAPI {

    @POST("v0/login")
    fun login(@Header(API_KEY) apiKey: String, @Body request: IrisLoginRequest): Call<IrisLoginResponse>

    @FormUrlEncoded
    @POST("v0/reflections")
    suspend fun createReflection(
        @Header(API_KEY) apiKey: String,
        @Header(AUTH_KEY) authorizationKey: String,
        @Field("mobile_id") mobileId: String,
        @Field("date") date: String?,
        @Field("start_time") startTime: String?,
        @Field("stop_time") stopTime: String?,
        @Field("title") title: String,
        @Field("lesson_code") lessonCode: String?
    ): IrisCreateReflectionResponse

    @POST("v0/upload/authorize")
    suspend fun authorizePrimary(
        @Body request: AuthorizePrimaryRequest,
        @Header(AUTH_KEY) authorizationKey: String,
        @Header("X-App-Version") appVersion: String,
        @Header("X-Version-Recorded") versionRecorded: String,
        @Header(API_KEY) apiKey: String,
        @Header("X-Db") db: String?,
        @Header("X-Production-Mode") productionMode: String?
    ): AuthorizePrimaryResponse

    @FormUrlEncoded
    @POST("v0/upload/confirm")
    suspend fun confirmationUploadCoroutine(
        @Header(API_KEY) apiKey: String,
        @Header(AUTH_KEY) authorizationKey: String,
        @Field("sha256") sha256: String,
        @Field("app_version") appVersion: String,
        @Field("encryption_key") encryptionKey: String?,
        @Field("vmk") vmk: String
    ): IrisConfirmResponse

    @GET("v0/reflections/{id}/info")
    fun reflectionInfo(
        @Path("id") id: String,
        @Header(API_KEY) apiKey: String,
        @Header(AUTH_KEY) authorizationKey: String
    ): Call<IrisReflectionInfo>

    companion object {
        const val API_KEY = "X-Mobile-Api-Key"
        const val AUTH_KEY = "X-Authorization-Key"
    }
}
