package com.draronor.android_sdk.data.login

import com.google.gson.annotations.SerializedName

/**
 * The account's settings sent with a login; a missing one is null.
 */
class IrisLoginSettings(
    @SerializedName("max_video_quality") val maxVideoQuality: VideoQuality?,
    val anonymise: Boolean?,
    @SerializedName("lesson_codes") val lessonCodes: SettingAvailability?
) {
    enum class SettingAvailability(val value: String) {
        @SerializedName("disabled")
        DISABLED("disabled"),

        @SerializedName("required")
        REQUIRED("required");

        companion object {
            /** By stored value; an unknown or missing value gives DISABLED. */
            fun valueOf(value: String?): SettingAvailability = values().firstOrNull { it.value == value } ?: DISABLED
        }
    }
}
