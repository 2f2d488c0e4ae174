package com.lantarex.android.common.android.screensharing;

import android.content.Context;
import android.view.Display;

import com.lantarex.android.common.android.screensharing.capture.ActivityCapturer;
import com.lantarex.android.common.android.screensharing.capture.CaptureControl;
import com.lantarex.android.common.android.screensharing.capture.ProjectionCapturer;
import com.lantarex.android.common.android.screensharing.capture.SurfaceFlingerCapturer;

/**
 * Chooses how the screen is captured: SurfaceFlinger where the app may use it, a granted
 * MediaProjection next, else the running activity's own views.
 */
public class ScraperSelector {
    private final SurfaceFlingerCapturer surfaceFlinger;
    private final ProjectionCapturer projection;
    private final ActivityCapturer activityCapturer = new ActivityCapturer();

    public ScraperSelector(Context context, Display display) {
        surfaceFlinger = new SurfaceFlingerCapturer(context, display);
        projection = new ProjectionCapturer(context, display);
    }

    public ProjectionCapturer getDefaultScraper() {
        return projection;
    }

    public CaptureControl findBestScraper() {
        if (surfaceFlinger.isSupported()) return surfaceFlinger;
        if (projection.isSupported()) return projection;
        return activityCapturer;
    }
}
