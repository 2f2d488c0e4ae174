package com.lantarex.android.common.android.screensharing.capture;

public interface CaptureControl {
	CaptureSource getSource();
    boolean isAvailable();
    boolean isSupported();
    void prepare();

    void setCallback(CaptureCallback callback);
    void clearCallback();

    /**
     * Notified when a capturer reports that it can no longer capture.
     */
    interface CaptureCallback {
        void onCaptureUnavailable();
    }
}
