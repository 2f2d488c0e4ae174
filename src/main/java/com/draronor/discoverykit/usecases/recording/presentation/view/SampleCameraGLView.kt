package com.draronor.discoverykit.usecases.recording.presentation.view

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * The GL view GPUMovieRecorder draws the camera into; a tap is handed to the touch listener with
 * the view's size (focus point).
 */
@SuppressLint("ClickableViewAccessibility")
class SampleCameraGLView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GLSurfaceView(context, attrs) {

    private var touchListener: ((event: MotionEvent, width: Int, height: Int) -> Unit)? = null
    private var hasRenderer = false

    init {
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) touchListener?.invoke(event, width, height)
            false
        }
    }

    fun setTouchListener(listener: (event: MotionEvent, width: Int, height: Int) -> Unit) {
        touchListener = listener
    }

    override fun setRenderer(renderer: Renderer?) {
        super.setRenderer(renderer)
        hasRenderer = true
    }

    // The GL thread exists only once a renderer is set.
    override fun onPause() {
        if (hasRenderer) super.onPause()
    }

    override fun onResume() {
        if (hasRenderer) super.onResume()
    }
}
