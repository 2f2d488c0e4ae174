package com.lantarex.android.common.android.screensharing.capture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;

import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.sortedmap.DeviceInfo;
import com.lantarex.android.sortedmap.Logger;
import com.lantarex.android.sortedmap.Reflection2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates captures using SurfaceControl's screenshot method, looked up through reflection.
 * Requires android.permission.ACCESS_SURFACE_FLINGER.
 */
@SuppressWarnings("WeakerAccess")
public class SurfaceFlingerCapturer implements CaptureSource, CaptureControl {
    private Context context;
    private Method screenshotMethod;
    private IBinder displayToken;
    private ImageReader imageReader;
    private Display display;
    private DisplayMetrics metrics;
    
    public SurfaceFlingerCapturer(Context context, Display display) {
        this.context = context;
        this.display = display;
        this.metrics = new DisplayMetrics();

        try {
            // Below API 29 the display token comes from the built-in display ID, from 29 on from
            // getInternalDisplayToken.
            if (Build.VERSION.SDK_INT < 29) {
                int display_id = (Integer) Reflection2.getStaticField(SurfaceControl.class, "BUILT_IN_DISPLAY_ID_MAIN");
                this.displayToken = (IBinder) Reflection2.invokeMethod(SurfaceControl.class, null, "getBuiltInDisplay", new Class<?>[] {Integer.TYPE}, new Object[] { display_id});
            } else {
                this.displayToken = (IBinder) Reflection2.invokeNoArgMethod(SurfaceControl.class, null, "getInternalDisplayToken");
            }
            this.screenshotMethod = Reflection2.getMethod(SurfaceControl.class, "screenshot", new Class<?>[]{IBinder.class, Surface.class});
        } catch (Reflection2.ReflectionException e) {
            Logger.warn(this, e.getMessage());
        }
    }

    @Override
    public void capture(FrameConfig frame) {
        // Refresh the dimensions just incase
        this.display.getRealMetrics(metrics);

        // Work out width and height
        int rotation = display.getRotation();
        // At ROTATION_90, metrics of 1920x1080 give a 1080x1920 reader.
        int width, height;

        // Swap width and height when the display is rotated by 90 or 270 degrees
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
        	width = metrics.heightPixels;
        	height = metrics.widthPixels;
        } else {
        	width = metrics.widthPixels;
        	height = metrics.heightPixels;
        }

        // If the destination size changes, lets recreate the imageReader
        if (this.imageReader == null || this.imageReader.getWidth() != width || this.imageReader.getHeight() != height) {
            // Close the last one if needed
            if (this.imageReader != null) {
            	imageReader.close();
            }

            // A single buffer, so each image must be closed through releaseFrame before the next
            // acquireNextImage.
            this.imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        }

        // Capture the surface on the metrics
        try {
        	screenshotMethod.invoke(null, this.displayToken, imageReader.getSurface());
        	
            // Throws IllegalStateException while the previous image is still open. It is caught
            // below, and the frame stays unconfigured.
            Image image = imageReader.acquireNextImage();
            // Passed negated so the encoder rotates the image back by the display rotation.
            int degrees = DeviceInfo.rotationToDegrees(rotation);

            // Inject the image config for the current frame
            frame.configureWithRotation(image, width, height, false, -degrees);
        } catch (IllegalStateException | IllegalAccessException | InvocationTargetException e) {
            Logger.warnWithTrace(this, e);
        }
    }

    @Override
    public void release() {
        // Clean up the relevant resources here
        if (this.imageReader != null) {
        	imageReader.close();
        }
    }

    /**
     * frame.source must be the Image set by capture. Closing it frees the reader's only slot.
     */
    @Override
    public void releaseFrame(FrameConfig frame) {
        // Our image is owned by the image reader, release it
         ((Image)frame.source).close();
    }

    @Override
    public CaptureSource getSource() {
        return this;
    }

    @Override
    public void setCallback(CaptureCallback callback) {
        // Nothing to call back for, we are good
    }

    @Override
    public void clearCallback() {
        // Nothing to call back for, we are good
    }

    /**
     * Needs both the permission and the reflected screenshot method.
     */
    public boolean hasScreenshotAccess() {
        return DeviceInfo.hasPermission(context, "android.permission.ACCESS_SURFACE_FLINGER") &&
               this.screenshotMethod != null;
    }

    @Override
    public boolean isSupported() {
        return hasScreenshotAccess();
    }

    @Override
    public boolean isAvailable() {
        // Always available as long as we are setup
        return true;
    }

    @Override
    public void prepare() {
        // All prepared upon creation
    }

	@Override
	public boolean isActivityBased() {
		return false;
	}
}
