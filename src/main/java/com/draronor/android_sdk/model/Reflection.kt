/*
 * Models a reflection item that Gson builds from snake_case JSON via @SerializedName and that can
 * cross Android components as a Parcelable. writeToParcel emits id, name, creation Date, an
 * optional thumbnail behind a 0/1 marker, the state name, then the user; the Parcel constructor
 * must read them back in that same order, with User and ThumbnailS3 writing their fields inline.
 */
package com.draronor.android_sdk.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class Reflection(
    val id: Int,
    val name: String,
    @SerializedName("created_at")
    val createdAt: Date,
    @SerializedName("thumbnail_s3uri")
    val thumbnailS3: ThumbnailS3?,
    @SerializedName("prep_state") val prepState: PrepState,
    val user: User
): Parcelable {

    enum class PrepState {
        @SerializedName("ready")
        READY,
        @SerializedName("preparing")
        PREPARING,
        @SerializedName("waiting")
        WAITING,
        @SerializedName("error")
        ERROR,
        @SerializedName("uploading")
        UPLOADING,
        @SerializedName("transcoding")
        TRANSCODING,
        @SerializedName("undecryptable")
        UNDECRYPTABLE,
        @SerializedName("unsupported")
        UNSUPPORTED
    }

    data class User(
        @SerializedName("first_name") val firstName: String,
        @SerializedName("last_name") val lastName: String
    ): Parcelable {
        /**
         * Reads the two strings in the order writeToParcel writes them; the !! makes a null string
         * fail here with an exception.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(firstName)
            parcel.writeString(lastName)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds a Parcelable's creator through the static CREATOR field, which naming the
         * companion object CREATOR provides.
         */
        companion object CREATOR : Parcelable.Creator<User> {
            override fun createFromParcel(parcel: Parcel): User {
                return User(parcel)
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ThumbnailS3(
        val url: String
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ThumbnailS3> {
            override fun createFromParcel(parcel: Parcel): ThumbnailS3 {
                return ThumbnailS3(parcel)
            }

            override fun newArray(size: Int): Array<ThumbnailS3?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Consumes the fields in writeToParcel's order; a mismatch would shift every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readSerializable()!! as Date,
        parcel.readInt().let {
            when (it) {
                0 -> null
                else -> ThumbnailS3(parcel)
            }
        },
        PrepState.valueOf(parcel.readString()!!),
        User(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeSerializable(createdAt)
        thumbnailS3.let {
            when (it) {
                null -> parcel.writeInt(0)
                else -> {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        // Writes the constant name such as READY, not the JSON value ready, to match valueOf on
        // the reading side.
        parcel.writeString(prepState.name)
        user.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<Reflection> {
        override fun createFromParcel(parcel: Parcel): Reflection {
            return Reflection(parcel)
        }

        override fun newArray(size: Int): Array<Reflection?> {
            return arrayOfNulls(size)
        }
    }
}
