package com.draronor.discoverykit.usecases.recording.presentation.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

/**
 * The older camera preview view. A camera renderer is a device: a plain stand-in that keeps the
 * anonymised flag for its renderer.
 */
class CameraGLView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GLSurfaceView(context, attrs) {
    var mIsAnonymised = false
    val mRenderer = CameraSurfaceRenderer()

    class CameraSurfaceRenderer {
        private var anonymised = false

        fun setAnonymised(anonymised: Boolean) {
            this.anonymised = anonymised
        }
    }
}
