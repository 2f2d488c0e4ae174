package com.draronor.android_sdk.data.login

import com.google.gson.annotations.SerializedName

/**
 * Recording quality; value is what the server sends and what the app stores.
 */
enum class VideoQuality(val value: String) {
    @SerializedName("low")
    LOW("low"),

    @SerializedName("medium")
    MEDIUM("medium"),

    @SerializedName("high")
    HIGH("high");

    companion object {
        val default = MEDIUM

        /** By stored value; an unknown or missing value gives the default. */
        fun valueOf(value: String?): VideoQuality = values().firstOrNull { it.value == value } ?: default
    }
}
