/*
 * Wraps a GPU camera recorder behind the MovieRecorder interface. setup builds the recorder from
 * the video size, camera size and lens, and later calls forward start, stop, filter, focus and
 * audio gain settings to it. The other members go through a nullable field, so before setup or
 * after release they do nothing and getters return null, false or 0. Record callbacks are relayed
 * to the listener, with camera-thread events posted to the UI thread. Setting fileSize tears the
 * recorder down and rebuilds it.
 */
package com.draronor.discoverykit.usecases.recording

import android.app.Activity
import android.util.Log
import android.util.Size
import com.daasuu.gpuv.camerarecorder.CameraRecordListener
import com.daasuu.gpuv.camerarecorder.GPUCameraRecorder
import com.daasuu.gpuv.camerarecorder.GPUCameraRecorderBuilder
import com.daasuu.gpuv.camerarecorder.LensFacing
import com.daasuu.gpuv.egl.filter.GlEdgeFilter
import com.daasuu.gpuv.egl.filter.GlFilter
import com.draronor.discoverykit.data.common.GainData
import com.draronor.discoverykit.usecases.recording.presentation.view.SampleCameraGLView
import com.draronor.discoverykit.utils.safeLet

class GPUMovieRecorder(
    val activity: Activity,
    private val cameraView: SampleCameraGLView?,
    val anonMode: Boolean,
    override val listener: MovieRecorder.MovieRecorderListener? = null
) : MovieRecorder {
    private val TAG = "GPUMovieRecorder"

    /**
     * Counts the camera IDs the recorder's camera manager reports, falling back to 0 while no
     * recorder is built.
     */
    override fun getNumCamerasAvailable() = gpuCameraRecorder?.cameraManager?.cameraIdList?.size ?: 0

    override val audioGain: Float?
        get() = gpuCameraRecorder?.gain

    override var isFrontCamera: Boolean
        get() = gpuCameraRecorder?.lensFacing == LensFacing.FRONT
        set(value) {
            TODO("")
        }

    override var fileSize: Size?
        get() = gpuCameraRecorder?.fileSize
        set(value) {
            // Rebuilds the recorder with the new video size and the last camera size
            value.safeLet(cameraSize) { videoSize, sensorSize ->
                val frontCamera = isFrontCamera
                // The lens is read before this call because releaseAll nulls the recorder, after
                // which isFrontCamera would report false and the rebuild would always pick the
                // back camera.
                releaseAll()
                setup(videoSize, sensorSize, frontCamera)
            }
        }

    /**
     * Kept from the last setup so the fileSize setter can rebuild without being given a camera
     * size.
     */
    private var cameraSize: Size? = null
    private var fileUrl: String? = null

    protected var gpuCameraRecorder: GPUCameraRecorder? = null
    override fun startRecording(fileUrl: String) {
        // Stored before start so the onRecordStart and onRecordComplete callbacks can report this
        // path.
        this.fileUrl = fileUrl
        gpuCameraRecorder?.start(fileUrl)
    }

    override fun stopRecording() {
        gpuCameraRecorder?.stop()
    }

    override fun setAnonMode(anonMode: Boolean) {
        // Only the live filter changes; a later setup picks its filter from the constructor's
        // anonMode, not from this argument.
        gpuCameraRecorder?.setFilter(if (anonMode) GlEdgeFilter() else GlFilter())
    }

    override fun release() {
        gpuCameraRecorder?.release()
        // Cleared so later calls become no-ops until setup builds a new recorder.
        gpuCameraRecorder = null
    }

    override fun releaseAll() {
        release()
    }

    override fun setup(videoSize: Size, cameraSize: Size, frontCamera: Boolean) {
        Log.e(TAG, "setup videoSize: " + videoSize)
        // Other members act only after this has built the recorder.
        this.cameraSize = cameraSize

        gpuCameraRecorder =
            GPUCameraRecorderBuilder(activity, cameraView)
                .cameraRecordListener(object : CameraRecordListener {
                    override fun onGetFlashSupport(flashSupport: Boolean) {
                    }

                    override fun onRecordStart() {
                        // fileUrl is force-unwrapped, so a start that did not go through
                        // startRecording throws here.
                        listener?.onRecordingStarted(fileUrl!!)
                    }

                    override fun onRecordComplete() {
                        listener?.onRecordingStopped(fileUrl!!)
                    }

                    override fun onError(exception: Exception) {
                        listener?.onError(Error(exception))
                        Log.e(TAG, exception.toString())
                    }

                    // Both camera-thread start and finish map to the same listener call, run on
                    // the UI thread.
                    override fun onCameraThreadFinish() {
                        activity.runOnUiThread {
                            listener?.onCameraStoppedStarted()
                        }
                    }

                    override fun onCameraThreadStarted() {
                        activity.runOnUiThread {
                            listener?.onCameraStoppedStarted()
                        }
                    }

                    override fun onVideoFileReady() {
                    }
                })
                .videoSize(videoSize.width, videoSize.height)
                .cameraSize(cameraSize.width, cameraSize.height)
                .lensFacing(if (frontCamera) LensFacing.FRONT else LensFacing.BACK)
                .flipVertical(frontCamera)
                .build()

        if (anonMode)
            gpuCameraRecorder?.setFilter(GlEdgeFilter())

        // The lambda reads gpuCameraRecorder at touch time, so after a rebuild touches focus the
        // new recorder.
        cameraView?.setTouchListener { event, width, height ->
            gpuCameraRecorder?.changeManualFocusPoint(event.x, event.y, width, height)
        }


    }

    override fun applyGain(gainData: GainData) {
        // toInt truncates fractional values, so a gain of 2.9f would be applied as 2; the
        // threshold below is converted the same way.
        gpuCameraRecorder?.setGain(gainData.gain.toInt())
        gpuCameraRecorder?.setDropGainPerSample(gainData.dropGainPerSample)
        gpuCameraRecorder?.setNoiseSupressor(gainData.noiseSuppressor)
        gpuCameraRecorder?.setDropGainThreshold(gainData.dropGainThreshold.toInt())
    }
}
