/*
 * Turns a Retrofit call's outcome into a Resource, wrapping exceptions as errors with a
 * user-facing text chosen by code. For HTTP failures it also decodes the error body into an
 * IrisError, trying the message field first and then the Agora-style error field.
 */
package com.draronor.android_sdk.networking

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.ResponseBody
import retrofit2.HttpException

open class ResponseHandler {
    fun <T : Any> handleSuccess(data: T): Resource<T> {
        return Resource.success(data)
    }

    /**
     * SocketTimeoutException is an IOException, so its branch must stay above the IOException
     * branch or timeouts would report a connection error.
     */
    fun <T : Any> handleException(e: Exception): Resource<T> {
        return when (e) {
            is HttpException -> Resource.error(
                getErrorMessage(e.code()),
                error(e.response()?.errorBody()),
                null
            )
            is SocketTimeoutException -> Resource.error(getErrorMessage(ErrorCodes.SocketTimeOut.code), null, null)
            is IOException -> Resource.error(getErrorMessage(ErrorCodes.IOException.code), null, null)
            else -> Resource.error(getErrorMessage(Int.MAX_VALUE), null, null)
        }
    }

    private fun getErrorMessage(code: Int): String {
        // Every code other than these five falls to the generic text.
        return when (code) {
            ErrorCodes.SocketTimeOut.code -> "Timeout"
            ErrorCodes.IOException.code -> "Connection Error - Please ensure you have an internet connection"
            404 -> "Not found"
            400 -> "Bad Request"
            401 -> "Unauthorised"
            else -> "Something went wrong"
        }
    }

    private fun error(errorBody: ResponseBody? = null): IrisError? {
        errorBody?.let {
            return try {
                // A ResponseBody can be read only once, so the text is kept for both parse
                // attempts.
                val errorResponse = it.string()
                val gson = Gson()
                val error =
                    gson.fromJson(errorResponse, IrisErrorMessageResponse::class.java)?.message
                error?.let { e ->
                    IrisError(e)
                } ?: run {
                    // Fall back to the Agora-style error payload
                    val agoraError = gson.fromJson(
                        errorResponse,
                        IrisAgoraErrorMessageResponse::class.java
                    )?.error
                    agoraError?.let { a -> IrisError(a) }
                }
            } catch (e: JsonSyntaxException) {
                IrisError(IrisErrorMessage.INTERNAL)
            }
        } ?: return null
    }
}
