package com.draronor.discoverykit.usecases.recording

import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.camera.view.PreviewView
import com.draronor.discoverykit.data.common.GainData
import java.io.FileOutputStream
import java.io.IOException

/**
 * The newer recorder that draws its preview into a PreviewView. A camera and an encoder are
 * devices: this plain stand-in records nothing, it writes a blank 64 KB frame to the file every
 * half second while it records (as a camera writes) and reports start and stop through the listener
 * so the recording flow runs.
 */
class MediaMovieRecorder(
    val activity: Activity,
    private val previewView: PreviewView?,
    override val listener: MovieRecorder.MovieRecorderListener? = null
) : MovieRecorder {
    private val handler = Handler(Looper.getMainLooper())
    private var fileUrl: String? = null
    private val frames = object : Runnable {
        override fun run() {
            if (fileUrl != null && write(true)) handler.postDelayed(this, 500)
        }
    }

    override val audioGain: Float? = null
    override var isFrontCamera = false
    override var fileSize: Size? = null

    override fun getNumCamerasAvailable() =
        (activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager).cameraIdList.size

    override fun setup(videoSize: Size, cameraSize: Size, frontCamera: Boolean) {
        isFrontCamera = frontCamera
        fileSize = videoSize
        handler.post { listener?.onCameraStoppedStarted() }
    }

    override fun startRecording(fileUrl: String) {
        this.fileUrl = fileUrl
        if (!write(false)) return
        handler.post { listener?.onRecordingStarted(fileUrl) }
        handler.postDelayed(frames, 500)
    }

    private fun write(append: Boolean): Boolean = try {
        FileOutputStream(fileUrl, append).use { it.write(ByteArray(64 * 1024)) }
        true
    } catch (e: IOException) {
        handler.post { listener?.onError(Error(e)) }
        false
    }

    override fun stopRecording() {
        val url = fileUrl ?: return
        fileUrl = null
        handler.removeCallbacks(frames)
        handler.post { listener?.onRecordingStopped(url) }
    }

    override fun setAnonMode(anonMode: Boolean) {}

    override fun applyGain(gainData: GainData) {}

    override fun release() {
        stopRecording()
    }

    override fun releaseAll() {
        release()
    }
}
