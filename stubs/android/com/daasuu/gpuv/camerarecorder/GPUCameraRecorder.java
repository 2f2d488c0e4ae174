// Stand-in for GPUVideo (com.daasuu.gpuv), which no registry serves here. A camera recorder is a device: this plain
// stand-in records nothing; it writes a blank 64 KB frame to the file every half second while it records (as a camera
// writes) and reports through the listener so the recording code runs.
package com.daasuu.gpuv.camerarecorder;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.daasuu.gpuv.egl.filter.GlFilter;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUCameraRecorder {
    private final Context context;
    private final CameraRecordListener listener;
    private final Size fileSize;
    private final LensFacing lensFacing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean recording;
    private float gain;
    private String filePath;
    private final Runnable frames = new Runnable() {
        @Override
        public void run() {
            if (recording && write(true)) handler.postDelayed(this, 500);
        }
    };

    GPUCameraRecorder(Context context, CameraRecordListener listener, int width, int height, LensFacing lensFacing) {
        this.context = context;
        this.listener = listener;
        this.fileSize = new Size(width, height);
        this.lensFacing = lensFacing;
        post(() -> listener.onCameraThreadStarted());
    }

    private void post(Runnable r) {
        if (listener != null) handler.post(r);
    }

    public void start(String filePath) {
        this.filePath = filePath;
        if (!write(false)) return;
        recording = true;
        post(() -> listener.onRecordStart());
        handler.postDelayed(frames, 500);
    }

    private boolean write(boolean append) {
        try (FileOutputStream out = new FileOutputStream(filePath, append)) {
            out.write(new byte[64 * 1024]);
            return true;
        } catch (IOException e) {
            post(() -> listener.onError(e));
            return false;
        }
    }

    public void stop() {
        if (!recording) return;
        recording = false;
        handler.removeCallbacks(frames);
        post(() -> {
            listener.onRecordComplete();
            listener.onVideoFileReady();
        });
    }

    public void release() {
        stop();
        post(() -> listener.onCameraThreadFinish());
    }

    public void setFilter(GlFilter filter) {
    }

    public void changeManualFocusPoint(float eventX, float eventY, int viewWidth, int viewHeight) {
    }

    public CameraManager getCameraManager() {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public LensFacing getLensFacing() {
        return lensFacing;
    }

    public Size getFileSize() {
        return fileSize;
    }

    public float getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void setDropGainPerSample(float dropGainPerSample) {
    }

    public void setNoiseSupressor(boolean enabled) {
    }

    public void setDropGainThreshold(int threshold) {
    }
}
