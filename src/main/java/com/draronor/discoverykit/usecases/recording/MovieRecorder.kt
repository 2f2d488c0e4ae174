package com.draronor.discoverykit.usecases.recording

import android.util.Size
import com.draronor.discoverykit.data.common.GainData

/**
 * A camera recorder as RecordingActivity drives it: set up with the file and camera sizes, then
 * started and stopped on a file path; it reports through its listener.
 */
interface MovieRecorder {
    val listener: MovieRecorderListener?
    val audioGain: Float?
    var isFrontCamera: Boolean
    var fileSize: Size?

    fun getNumCamerasAvailable(): Int
    fun setup(videoSize: Size, cameraSize: Size, frontCamera: Boolean)
    fun startRecording(fileUrl: String)
    fun stopRecording()
    fun setAnonMode(anonMode: Boolean)
    fun applyGain(gainData: GainData)
    fun release()
    fun releaseAll()

    interface MovieRecorderListener {
        fun onRecordingStarted(fileUrl: String)
        fun onRecordingStopped(fileUrl: String)
        fun onError(error: Error)
        fun onCameraStoppedStarted()
    }
}

typealias MovieRecorderListener = MovieRecorder.MovieRecorderListener
