package com.draronor.discoverykit.utils

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Downloads a user's avatar image from its address (AvatarsManager).
 */
interface RetrofitAvatarsApi {
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Observable<Response<ResponseBody>>
}
