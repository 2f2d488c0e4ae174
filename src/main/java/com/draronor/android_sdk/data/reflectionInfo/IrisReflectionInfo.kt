package com.draronor.android_sdk.data.reflectionInfo

import com.draronor.android_sdk.model.Reflection
import com.google.gson.annotations.SerializedName

/**
 * What the server knows of an uploaded reflection: whether the file matches the confirmed hash,
 * and how far its preparation got.
 */
class IrisReflectionInfo(@SerializedName("reflection_status") val reflectionStatus: ReflectionStatusInfo) {
    class ReflectionStatusInfo(
        val status: ReflectionStatus?,
        @SerializedName("prep_state") val prepState: VideoPrepState?
    )
}

enum class ReflectionStatus {
    @SerializedName("hash_match")
    HASH_MATCH,

    @SerializedName("hash_miss_match")
    HASH_MISS_MATCH
}

typealias VideoPrepState = Reflection.PrepState
