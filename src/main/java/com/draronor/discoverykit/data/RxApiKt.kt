/*
 * Tells whether a Retrofit response has HTTP status 401.
 */
@file:JvmName("RxApiKt")

package com.draronor.discoverykit.data

import retrofit2.Response

fun <T> Response<T>.isAuthError(): Boolean  {
    return code() == 401
}
