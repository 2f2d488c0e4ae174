package com.draronor.android_sdk.networking

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
