package com.draronor.android_sdk.networking

/**
 * Codes for failures that have no HTTP status.
 */
enum class ErrorCodes(val code: Int) {
    SocketTimeOut(-1),
    IOException(-2)
}
