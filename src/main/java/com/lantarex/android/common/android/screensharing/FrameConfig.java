package com.lantarex.android.common.android.screensharing;

import com.lantarex.android.geometry.Point2;

/**
 * One captured frame as a capture source hands it to the encoder: the pixel data (Bitmap,
 * ByteBuffer, Image or NV21 byte[]), its size, and how it is turned on its way out.
 */
public class FrameConfig {
    public Object source;
    /** Width and height of the captured pixels. */
    public Point2 sourceSize = new Point2();
    /** Width and height of the buffer the pixels lie in (its row width gives the stride). */
    public Point2 rawSize = new Point2();
    /** Width and height of the frame sent, after rotation. */
    public Point2 destinationSize = new Point2();
    public boolean mirror;
    /** Clockwise rotation in degrees: 0, 90, 180 or 270. */
    public int rotation;

    public void configure(Object source, int width, int height) {
        configureWithRotation(source, width, height, false, 0);
    }

    public void configureWithRotation(Object source, int width, int height, boolean mirror, int rotation) {
        this.source = source;
        this.mirror = mirror;
        this.rotation = ((rotation % 360) + 360) % 360;
        sourceSize = new Point2(width, height);
        rawSize = new Point2(width, height);
        destinationSize = this.rotation % 180 == 0 ? new Point2(width, height) : new Point2(height, width);
    }
}
