package com.lantarex.android.common.android.screensharing.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.geometry.Point2;
import com.lantarex.android.sortedmap.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressWarnings("deprecation")
public class ActivityCapturer implements CaptureSource, CaptureControl {
    private Activity activity;
    private ByteBuffer pixelBuffer;
    private CaptureCallback callback;

    /**
     * Notifies the callback on every change, even when the new activity is non-null.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if( this.callback != null ){
        	callback.onCaptureUnavailable();
        }
    }

    @Override
    public boolean isAvailable() {
        // Available while there is an activity
        return activity != null;
    }

    @Override
    public void clearCallback() {
        callback = null;
    }

    @Override
    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void capture(FrameConfig frame) {
        // Without an activity, capture does nothing and leaves frame unconfigured.
        if (this.activity == null) {
            Logger.warn(this, "Activity is null, nothing to capture.");
            return;
        }

        // Get the decor view
        Window window = activity.getWindow();
        View decorView = window.getDecorView();

        // Get the content view
        View view = decorView.findViewById(android.R.id.content);
        // Enabled here and disabled again at the end, whether or not a bitmap was produced.
        view.setDrawingCacheEnabled(true);

        // Get the view to bitmap and put the bytes in a direct byte buffer
        Bitmap bitmap = view.getDrawingCache();
        // getDrawingCache may return null, in which case frame is left unconfigured.
        if (bitmap != null) {
            // work out the size of our bitmap
            Point2 size = new Point2(bitmap.getWidth(), bitmap.getHeight());
            int byteCount = bitmap.getByteCount();
            // Reused across frames and reallocated only when the byte count changes, e.g.
            // 1080x1920 at 4 bytes per pixel is 8294400 bytes.
            if (pixelBuffer == null || pixelBuffer.capacity() != byteCount) {
                // New size if required
            	pixelBuffer = ByteBuffer.allocateDirect(byteCount);
            }

            // Copy in the pixels and clean up
            bitmap.copyPixelsToBuffer(pixelBuffer);
            // After the copy, the bitmap is recycled and the buffer rewound, because the copy
            // leaves the position at the end. The cast keeps the call bound to Buffer.rewind.
            bitmap.recycle();

            // Rewind, so it is ready to read
        	((Buffer) pixelBuffer).rewind();

            // Inject the image config for the current frame
            frame.configure(pixelBuffer, size.x, size.y);
        }

        // Finish
        view.setDrawingCacheEnabled(false);
    }

    @Override
    public void prepare() {
        // Nothing to prepare
    }

    @Override
    public void releaseFrame(FrameConfig frame) {
        // Nothing to release at this point
    }

    @Override
    public void release() {
        // Clearing the data will allow the memory to be garbage collected
        pixelBuffer = null;
    }

    @Override
    public CaptureSource getSource() {
        return this;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

	@Override
	public boolean isActivityBased() {
		return true;
	}
}
