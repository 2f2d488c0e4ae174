// Stand-in for GPUVideo's AudioMeter (com.daasuu.gpuv), which no registry serves here. A microphone is a device: this
// plain stand-in reads nothing and reports silence.
package com.daasuu.gpuv.camerarecorder.capture;

public class AudioMeter {
    private static final AudioMeter instance = new AudioMeter();

    public static AudioMeter getInstance() {
        return instance;
    }

    public void startRecording() {
    }

    public void stopRecording() {
    }

    public float getAmplitude() {
        return 0f;
    }
}
