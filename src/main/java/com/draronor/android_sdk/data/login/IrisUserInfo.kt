package com.draronor.android_sdk.data.login

import com.draronor.android_sdk.model.Reflection
import com.google.gson.annotations.SerializedName

/**
 * The user as the server answers a login. password is not sent by the server: the app keeps the one
 * it logged in with here.
 */
class IrisUserInfo(
    @SerializedName("id") val userId: Int?,
    val username: String,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    val avatar: Avatar?
) {
    var password: String? = null

    class Avatar(@SerializedName("s3uri") val s3Uri: Reflection.ThumbnailS3?)
}
