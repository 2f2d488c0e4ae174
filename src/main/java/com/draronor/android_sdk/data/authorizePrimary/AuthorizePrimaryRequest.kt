package com.draronor.android_sdk.data.authorizePrimary

import com.draronor.android_sdk.model.ChronosMetadata
import com.draronor.android_sdk.model.UploadMetadata
import com.google.gson.annotations.SerializedName

/**
 * Asks for the upload parameters of reflection id.
 */
class AuthorizePrimaryRequest(
    val id: Int,
    val chronos: ChronosMetadata?,
    val device: UploadMetadata,
    @SerializedName("kit_build") val kitBuild: String?
)
