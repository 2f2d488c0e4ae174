/*
 * Holds one user's account record, read from JSON through Gson field names and written to a local
 * table through the column constants in the nested entry class. Video quality and lesson-code
 * settings are kept as nullable strings and reached through enum-typed properties that decode the
 * string on each read and write it back on each set. The setter for the authentication status
 * updates both the enum and its integer copy.
 */
package com.draronor.discoverykit.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.login.VideoQuality
import java.io.Serializable

/**
 * Equality, hashing and copy cover only the constructor parameters, so authStatus and
 * authorizationKey play no part in them.
 */
data class IrisUser(

    @field:SerializedName("id")
    var userId: Int?,
    var idLocal: Int?,
    @field:SerializedName("username")
    var username: String?,
    @field:SerializedName("first_name")
    var firstName: String?,
    @field:SerializedName("last_name")
    var lastName: String?,

    var password: String?,
    var authStatusdb: Int?,
    var organizationId: Int?,
    var maxVideoQuality: String? = VideoQuality.default.value,
    var videoQuality: String? = VideoQuality.default.value,
    var lessonCodeSetting : String?,
    var anonymisedRequired: Boolean) : Serializable {

    // The getters read from the stored string columns; the backing fields only keep the last value set.
    var limitVideoQuality: VideoQuality = VideoQuality.default
        get() = VideoQuality.valueOf(maxVideoQuality)
        set(value) {
            field = value
            // Writing the enum's value string means the next read decodes the same choice from
            // maxVideoQuality.
            this.maxVideoQuality = value.value
        }

    var videoQualitySelected: VideoQuality = VideoQuality.default
        get() = VideoQuality.valueOf(videoQuality)
        set(value) {
            field = value
            this.videoQuality = value.value
        }

    var lessonCodeRequired: IrisLoginSettings.SettingAvailability = IrisLoginSettings.SettingAvailability.DISABLED
        get() = IrisLoginSettings.SettingAvailability.valueOf(lessonCodeSetting)
        set(value) {
            field = value
            this.lessonCodeSetting = value.value
        }

    /**
     * The getter is not overridden, so this starts as Unknown and never reads authStatusdb; only
     * assignments keep the two in step.
     */
    var authStatus = AuthStatus.Unknown
        set(value) {
            authStatusdb = value.value
            field = value
        }

    @Expose
    @SerializedName("key")
    var authorizationKey: String? = null

    override fun toString(): String {
        // Only identifiers are included, and the text ends with a trailing comma and space.
        return "username=" + username + ", " +
                "userid=" + userId + ", " +
                "idLocal=" + idLocal + ", "
    }


    class IrisUserEntry {
        companion object {

            /**
             * Column names for the local IrisUser table; the lesson-code column name differs from
             * the lessonCodeSetting property it stores.
             */
            const val COLUMN_USERNAME: String = "username"
            const val COLUMN_FIRST_NAME: String = "firstName"
            const val COLUMN_LAST_NAME: String = "lastName"

            const val TABLE_NAME: String = "IrisUser"

            const val COLUMN_USER_ID: String = "userId"
            const val COLUMN_LOCAL_ID: String = "idLocal"
            const val COLUMN_PASSWORD: String = "password"
            const val COLUMN_AUTH_STATUS: String = "authStatus"

            const val COLUMN_ORGANIZATION_ID: String = "organizationId"
            const val COLUMN_MAX_VIDEO_QUALITY: String = "maxVideoQuality"
            const val COLUMN_VIDEO_QUALITY: String = "videoQuality"
            const val COLUMN_LESSON_CODE_REQUIRED: String = "lessonCodeRequired"
            const val COLUMN_ANON_REQUIRED: String = "anonymisedRequired"
        }
    }
}
