package com.lantarex.android.common.android.screensharing.capture;

import com.lantarex.android.common.android.screensharing.FrameConfig;

/**
 * A source that fills a FrameConfig with the pixels of one capture.
 */
public interface CaptureSource {
	boolean isActivityBased();
    void capture(FrameConfig frame);
    void release();
    void releaseFrame(FrameConfig frame);
}
