package com.lantarex.android.common.android.screensharing.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.sortedmap.DeviceInfo;
import com.lantarex.android.sortedmap.Logger;

/**
 * Mirrors the screen into an ImageReader through a virtual display, created either by
 * DisplayManager when CAPTURE_VIDEO_OUTPUT is held or by a MediaProjection the user granted.
 */
@SuppressWarnings("WeakerAccess")
public class ProjectionCapturer implements CaptureSource, CaptureControl {
    private Display display;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private DisplayManager displayManager;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private Image image;
    private Integer resultCode;
    private Intent resultData;
    private CaptureCallback callback;

    private final Object lock = new Object();
    private DisplayMetrics metrics = new DisplayMetrics();
    private DisplayMetrics lastMetrics = new DisplayMetrics();

    @SuppressWarnings("WeakerAccess")
    public ProjectionCapturer(Context context, Display display) {
        this.display = display;
        boolean hasCapturePermission = DeviceInfo.hasPermission(context, Manifest.permission.CAPTURE_VIDEO_OUTPUT);
        // Exactly one of displayManager and projectionManager is set here.
        if( hasCapturePermission) {
        	this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        } else {
        	this.projectionManager = (MediaProjectionManager) context.getSystemService(Activity.MEDIA_PROJECTION_SERVICE);
        }
    }

    /**
     * The result arrives in the activity's onActivityResult under requestCode and is meant for
     * onPermissionResult.
     */
    public void requestPermission(Activity activity, int requestCode) {
        Logger.info(this, "Requesting Projection scraping permission");
        Intent intent = projectionManager.createScreenCaptureIntent();
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the result so createVirtualDisplay2 can rebuild the projection later. Returns true
     * only when a new projection was created. An OK result that creates nothing, because a
     * projection already exists or creation threw, notifies the callback instead.
     */
    @SuppressWarnings("ConstantConditions")
    public boolean onPermissionResult(int resultCode, Intent intent) {
        this.resultCode = resultCode;
        this.resultData = intent;
        Logger.info(this, "Projection scraping " + (resultCode == Activity.RESULT_OK ? "allowed." : "denied."));

        // Result OK
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Only create it once
            	if(projection == null) {
            		projection = projectionManager.getMediaProjection(resultCode, intent);

                    // Success
                    return true;
            	}
            } catch (IllegalStateException e) {
                Logger.warnWithTrace(this, e);
            }

            // No new projection was created, let the callback know
            if( this.callback != null) {
            	this.callback.onCaptureUnavailable();
            }
        }
        return false;
    }

    public Integer getResultCode() {
        return this.resultCode;
    }

    /**
     * Create a virtual display for the virtual surface.
     */
    private void createVirtualDisplay2() {
        // Get the current metrics
        this.display.getRealMetrics(metrics);

        // Three buffers, so the display can keep producing while capture holds one image.
        this.imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 3);
        // With the display manager, no projection is needed.
        if( this.displayManager != null ){
        	virtualDisplay = displayManager.createVirtualDisplay("ScreenSharing", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, imageReader.getSurface(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR);
        } else {
	        // Create the virtual display
	        try {
	            virtualDisplay = this.projection.createVirtualDisplay("ScreenSharing", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
	        } catch (SecurityException e) {
	            // Recoverable exception
	            Logger.warn(this, e.getMessage());
	            // A rejected projection is stopped and, if the stored result was OK, re-created
	            // and tried once more. A second SecurityException is not caught.
	            this.projection.stop();
	            if (this.resultCode == Activity.RESULT_OK) {
	            	this.projection = this.projectionManager.getMediaProjection(this.resultCode, this.resultData);
	            	virtualDisplay = this.projection.createVirtualDisplay("ScreenSharing", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
	            }
	        }
        }
    }

    /**
     * Each resource is nulled after closing, so repeated calls do nothing more. Empty metrics make
     * the next capture rebuild the display.
     */
    @Override
    public void release() {
        // Clean up the virtual display, the held image and the image reader
        if (this.virtualDisplay != null) {
        	virtualDisplay.release();
            this.virtualDisplay = null;
        }
        if (this.image != null) {
        	image.close();
            this.image = null;
        }
        if (this.imageReader != null) {
        	imageReader.close();
            this.imageReader = null;
        }

        // Reset metrics
        metrics = new DisplayMetrics();
        lastMetrics = new DisplayMetrics();
    }

    /**
     * Gets the latest image from the virtual surface.
     */
    @Override
    public void capture(FrameConfig frame) {
        // Serializes captures, since a capture may tear down and rebuild the reader it reads from.
        synchronized(lock) {
            // refresh the dimensions
        	this.display.getRealMetrics(lastMetrics);

            // If different, recreate the imageReader
            if (!lastMetrics.equals(this.metrics) || metrics.equals(new DisplayMetrics())) {
                // Rebuilds when the real metrics change, e.g. rotation turns 1080x1920 into
                // 1920x1080, or when metrics are still empty after construction or release.
                release();
                // Refills metrics, which the next comparison uses.
                createVirtualDisplay2();
            }

            // Grab the latest image
            Image image = imageReader.acquireLatestImage();
            // acquireLatestImage returns null when no new frame arrived. The previous image is
            // then reused and stays open until a newer one replaces it or release runs.
            if (image != null) {
                if (this.image != null) {
                	this.image.close();
                }

                // Keep the latest image so it can be reused when no new one is ready
                this.image = image;
            } else {
                // Still null on a capture before the first frame has arrived.
                image = this.image;
            }

            // Inject the image config for the current frame
            frame.configure(image, imageReader.getWidth(), imageReader.getHeight());
        }
    }

    @Override
    public void prepare() {
        // Already prepared during initialization
    }

    /**
     * Images are not closed per frame. capture closes the previous image when a newer one arrives.
     */
    @Override
    public void releaseFrame(FrameConfig frame) {
        // Release nothing, this will be cleared up on release
    }

    public boolean isPlatformSupported() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public CaptureSource getSource() {
        return this;
    }

    @Override
    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void clearCallback() {

    }

    @Override
    public boolean isSupported() {
        // Supported once there is a projection or a display manager
        return isPlatformSupported() && (this.projection != null || this.displayManager != null);
    }

	@Override
	public boolean isActivityBased() {
		return false;
	}
}
