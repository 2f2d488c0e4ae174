// Stand-in for GPUVideo (com.daasuu.gpuv), which no registry serves here. A camera recorder is a device: this plain
// stand-in records nothing; it writes a placeholder file and reports through the listener so the recording code runs.
package com.daasuu.gpuv.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class GPUCameraRecorderBuilder {
    private final Activity activity;
    private CameraRecordListener listener;
    private int videoWidth = 1280, videoHeight = 720;
    private LensFacing lensFacing = LensFacing.FRONT;

    public GPUCameraRecorderBuilder(Activity activity, GLSurfaceView glSurfaceView) {
        this.activity = activity;
    }

    public GPUCameraRecorderBuilder cameraRecordListener(CameraRecordListener listener) {
        this.listener = listener;
        return this;
    }

    public GPUCameraRecorderBuilder videoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }

    public GPUCameraRecorderBuilder cameraSize(int width, int height) {
        return this;
    }

    public GPUCameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        this.lensFacing = lensFacing;
        return this;
    }

    public GPUCameraRecorderBuilder flipVertical(boolean flip) {
        return this;
    }

    public GPUCameraRecorder build() {
        return new GPUCameraRecorder(activity, listener, videoWidth, videoHeight, lensFacing);
    }
}
