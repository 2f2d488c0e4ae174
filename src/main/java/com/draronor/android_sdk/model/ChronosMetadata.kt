/*
 * Describes one recording for Gson-based JSON output; every property except id carries @Expose, so
 * a Gson set to require that annotation writes all of them but id. Most fields start empty and are
 * filled in after construction.
 */
package com.draronor.android_sdk.model

import android.os.Build

import com.google.gson.annotations.Expose

import java.io.Serializable

data class ChronosMetadata(
    val id: Int,
    @Expose
    var stoppedBy: String?,

    @Expose
    var recordedDate: String?,
    @Expose
    var camera: String?,
    @Expose
    var videoQuality: String?,
    @Expose
    var audioGain: Float?,
    @Expose
    var deviceName: String?,

) : Serializable {
    @Expose
    var videoFileSize: String? = null

    @Expose
    var mediaSpecs: String? = null

    @Expose
    var recordingDuration: String? = null

    @Expose
    var title: String? = null

    @Expose
    var anonymised = false

    /**
     * Read from Build when the object is constructed; being val, it stays fixed afterwards.
     */
    @Expose
    val androidVersion: String = Build.VERSION.RELEASE

    @Expose
    val deviceModel: String = Build.MODEL

    @Expose
    var bluetoothMic: String? = null

    @Expose
    var firstFrameFixed = false

    @Expose
    var internetConnection = false

    @Expose
    var totalRecordingsThisAppSession = 0

    @Expose
    var availableResolutions: List<String>? = null

    @Expose
    var available169Resolutions: List<String>? = null
}
