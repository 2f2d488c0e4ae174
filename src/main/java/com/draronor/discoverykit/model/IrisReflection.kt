/*
 * Links one reflection to its user, video and chronos metadata through numeric ids, with table
 * column names nested inside. Setting user keeps userId in step with that user's local id.
 */
package com.draronor.discoverykit.model

import android.provider.BaseColumns

data class IrisReflection(
    var tittle: String?,
    var videoId: Int?,
    val id: Int?,
    var userId: Int?,
    var reflectionId: Int?,
    var chronosMetadataId: Int?,
    var lessonCode: String?
) {
    /**
     * True once reflectionId is set; a local id alone does not count.
     */
    fun hasReflectionId(): Boolean {
        return reflectionId != null
    }

    var user: IrisUser? = null
        set(user) {
            field = user
            userId = user?.idLocal
        }
    /**
     * Unlike user, setting this does not update chronosMetadataId.
     */
    var chronosMetadata: IrisChronosMetadata? = null

    override fun toString(): String {
        // Leaves out videoId, chronosMetadataId and lessonCode.
        return "title=" + tittle + ", reflectionId=" + reflectionId + ", id=" + id + ", user=" + user + ", "
    }

    class IrisReflectionEntry : BaseColumns {
        companion object {
            const val TABLE_NAME = "IrisReflection"
            const val COLUMN_TITLE = "title"
            const val COLUMN_VIDEO = "video"
            const val COLUMN_LOCAL_ID = "localId"
            const val COLUMN_REFLECTION_ID = "reflectionId"
            const val COLUMN_USER = "user"
            const val COLUMN_CHRONOS_METADATA = "metadata"
            const val COLUMN_LESSON_CODE = "lessonCode"
        }
    }
}
