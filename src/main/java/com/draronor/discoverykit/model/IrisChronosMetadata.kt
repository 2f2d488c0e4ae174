/*
 * Holds metadata about one video recording, shaped both for a database table and for Gson JSON
 * output. Each constructor value has a column name in the nested entry class. The body properties
 * carry @Expose and have no column constant.
 */
package com.draronor.discoverykit.model

import android.os.Build
import android.provider.BaseColumns
import com.google.gson.annotations.Expose

data class IrisChronosMetadata(
    val id: Int?, var stoppedBy: String?,
    var recordedDate: String?, var camera: String?,
    var videoQuality: String?, var bluetoothMic: String?,
    var resolution: String?, var audioGain: Float?,
    var totalRecordingsThisAppSession: Int?
) {
    /**
     * Read from Build each time an instance is created, so an object rebuilt from a stored row
     * reports the current device's values.
     */
    @Expose
    val deviceModel: String = Build.MODEL

    @Expose
    val androidVersion: String = Build.VERSION.RELEASE

    @Expose
    var title: String? = null

    @Expose
    var recordingDuration: String? = null

    @Expose
    var videoFileSize: String? = null

    /**
     * These flags stay false until a caller sets them.
     */
    @Expose
    var internetConnection = false

    @Expose
    var firstFrameFixed = false

    @Expose
    var anonymised = false

    /**
     * Holds the table and column names; COLUMN_TOTAL_RECORDING_SESSION names the
     * totalRecordingsThisAppSession value.
     */
    class IrisChronosMetadataEntry : BaseColumns {
        companion object {
            const val TABLE_NAME = "ChronosMetadata"
            const val COLUMN_ID = "id"
            const val COLUMN_STOPPED_BY = "stoppedBy"
            const val COLUMN_RECORDED_DATE = "recordedDate"
            const val COLUMN_CAMERA = "camera"
            const val COLUMN_VIDEO_QUALITY = "videoQuality"
            const val COLUMN_BLUETOOTH_MIC = "bluetoothMic"
            const val COLUMN_RESOLUTION = "resolution"
            const val COLUMN_AUDIO_GAIN = "audioGain"
            const val COLUMN_TOTAL_RECORDING_SESSION = "totalRecordingsThisAppSession"
        }
    }
}
