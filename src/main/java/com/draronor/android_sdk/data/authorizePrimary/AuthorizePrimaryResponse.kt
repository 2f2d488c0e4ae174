package com.draronor.android_sdk.data.authorizePrimary

import com.google.gson.annotations.SerializedName

/**
 * Where and with which temporary credentials the encrypted video goes, and the vmk the confirmation
 * sends back.
 */
class AuthorizePrimaryResponse(val upload: Upload) {
    class Upload(val vmk: String, val parameters: Parameters)

    class Parameters(
        val bucket: String,
        @SerializedName("object_name_prefix") val objectNamePrefix: String,
        @SerializedName("access_key") val accessKey: String,
        @SerializedName("secret_access_key") val secretAccessKey: String,
        @SerializedName("security_token") val securityToken: String,
        val endpoint: String
    )
}
