package com.draronor.android_sdk.networking

/**
 * Result of a backend call: data on success; on error a readable message and, when the server
 * named one, the IrisError it sent.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?, val irisError: IrisError?) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null, null)

        fun <T> error(msg: String, irisError: IrisError?, data: T?): Resource<T> =
            Resource(Status.ERROR, data, msg, irisError)
    }
}
