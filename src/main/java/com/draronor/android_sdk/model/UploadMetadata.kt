package com.draronor.android_sdk.model

import com.google.gson.annotations.SerializedName

/**
 * The device an upload comes from.
 */
class UploadMetadata(
    val platform: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("os_version") val osVersion: String
)
