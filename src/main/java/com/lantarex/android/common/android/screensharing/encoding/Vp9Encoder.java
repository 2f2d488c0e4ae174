package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;

import com.lantarex.android.a.filerequest.SessionRegistry;
import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.protocol.ProtocolConstants;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.Logger;

import java.nio.ByteBuffer;

/**
 * Encodes whole frames through the native encoder held in nativeHandle and sends each as one
 * buffer.
 */
@SuppressWarnings({"WeakerAccess"})
public class Vp9Encoder extends BaseEncoder {
    private long startTimeMillis;
    private long nativeHandle;
    private long frameCounter = 0;
    
    public Vp9Encoder(SessionRegistry output) {
        super(output);
    }

    @Override
    public EncodingType getType() {
        return EncodingType.VP9;
    }

    /**
     * Releases the native encoder.
     */
    @Override
    public void close() {
        // Zero means no encoder. close can run repeatedly, from initialize and from finalize.
        if (nativeHandle != 0) {
            nativeClose(this.nativeHandle);
        }
        this.nativeHandle = 0;
        this.startTimeMillis = 0;
    }

    @Override
    protected void initialize(ByteString sessionId) {
        // Any previous encoder is closed before one is created at the new blockGrid size.
        this.close();
        this.nativeHandle = nativeInit(this.blockGrid.x, this.blockGrid.y);
        // Timestamps passed to the encoder count milliseconds from this point.
        this.startTimeMillis = System.currentTimeMillis();
    }

    // A format change needs no reinitialization, since frames are always sent as
    // thinScreenFormat64.
    @Override
    protected void reset(ByteString sessionId) {
    }

    /**
     * Encodes the frame for the dispatcher.
     * @param frame     The frame image data.
     * @param updateAll Whether to use the whole screen or just what changed.
     */
    @Override
    protected void encodeFrame(ByteString sessionId, FrameConfig frame, boolean updateAll, boolean full) {
        ByteBuffer encoded = null;
        
        if (frame.source instanceof Bitmap) {
            Bitmap bitmap = (Bitmap)frame.source;
            // The timestamp is milliseconds since initialize, e.g. 1500 for a frame 1.5 s later.
            encoded = nativeEncodeBitmap(nativeHandle, System.currentTimeMillis() - startTimeMillis, bitmap, frame.destinationSize.x, frame.destinationSize.y, frame.mirror, frame.rotation);
        } else if (frame.source instanceof ByteBuffer) {
            ByteBuffer image = (ByteBuffer)frame.source;
            PixelFormat info = new PixelFormat();
        	PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);
            // Row stride is rawSize.x * 4 bytes, e.g. 720 wide gives 2880.
            encoded = nativeEncodeRgba(nativeHandle, System.currentTimeMillis() - startTimeMillis, image, frame.rawSize.x * info.bytesPerPixel, frame.sourceSize.x, frame.sourceSize.y, frame.destinationSize.x, frame.destinationSize.y, frame.mirror, frame.rotation);
        } else if (frame.source instanceof byte[]) {
            byte[] image = (byte[])frame.source;
            // byte[] sources are treated as NV21 and passed without a row stride.
            encoded = nativeEncodeNv21(nativeHandle, System.currentTimeMillis() - startTimeMillis, image, frame.sourceSize.x, frame.sourceSize.y, frame.destinationSize.x, frame.destinationSize.y, frame.mirror, frame.rotation);
        } else if (frame.source instanceof Image) {
        	Image image = (Image) frame.source;
        	switch(image.getFormat()) {
        	case PixelFormat.RGBA_8888:
	            Image.Plane plane = image.getPlanes()[0];
	            encoded = nativeEncodeRgba(this.nativeHandle, System.currentTimeMillis() - this.startTimeMillis, plane.getBuffer(), plane.getRowStride(), frame.sourceSize.x, frame.sourceSize.y, frame.destinationSize.x, frame.destinationSize.y, frame.mirror, frame.rotation);
	            break;
	        // Y, U and V planes are passed separately, each with its own row stride.
	        case ImageFormat.YV12:
	            Image.Plane yPlane = image.getPlanes()[0];
	            Image.Plane uPlane = image.getPlanes()[1];
	            Image.Plane vPlane = image.getPlanes()[2];
	            encoded = nativeEncodeYv12(this.nativeHandle, System.currentTimeMillis() - this.startTimeMillis, yPlane.getBuffer(), yPlane.getRowStride(), uPlane.getBuffer(), uPlane.getRowStride(), vPlane.getBuffer(), vPlane.getRowStride(), frame.sourceSize.x,  frame.sourceSize.y,  frame.destinationSize.x, frame.destinationSize.y, frame.mirror, frame.rotation);
	            break;
	        default:
	            Logger.warn(this, "Unsupported Image format: " + image.getFormat() + ", ImageFormat.YV12 (" + ImageFormat.YV12 + ") or PixelFormat.RGBA_8888 (" + PixelFormat.RGBA_8888 + ") required.");
	            return;
        	}
        } else {
            Logger.warn(this, "Unsupported imageData type: " + frame.source.getClass().getSimpleName());
            return;
        }

        // A null result sends nothing and leaves frameCounter unchanged.
        if (encoded != null) {
            // Always tagged thinScreenFormat64, whatever the current format field is.
            this.output.sendBuffer(sessionId, 0, 0, frame.destinationSize.x, frame.destinationSize.y, ProtocolConstants.ScreenFormat.thinScreenFormat64, encoded, ++this.frameCounter);
        }
    }

    private static long nativeInit(int width, int height) { return NativeEncoding.vp9Init(width, height); }
    private static ByteBuffer nativeEncodeRgba(long handle, long timeMillis, ByteBuffer imageData, int sourceRowStride, int sourceWidth, int sourceHeight, int destinationWidth, int destinationHeight, boolean mirror, int rotation) { return NativeEncoding.vp9EncodeRgba(imageData, sourceRowStride, sourceWidth, sourceHeight, destinationWidth, destinationHeight); }
    private static ByteBuffer nativeEncodeBitmap(long handle, long timeMillis, Bitmap imageData, int destinationWidth, int destinationHeight, boolean mirror, int rotation) { return NativeEncoding.vp9EncodeBitmap(imageData, destinationWidth, destinationHeight); }
    private static ByteBuffer nativeEncodeNv21(long handle, long timeMillis, byte[] imageData, int sourceWidth, int sourceHeight, int destinationWidth, int destinationHeight, boolean mirror, int rotation) { return NativeEncoding.vp9EncodeLuma(ByteBuffer.wrap(imageData), sourceWidth, sourceWidth, sourceHeight, destinationWidth, destinationHeight); }
    private static ByteBuffer nativeEncodeYv12(long handle, long timeMillis, ByteBuffer yPlane, int yRowStride, ByteBuffer uPlane, int uRowStride, ByteBuffer vPlane, int vRowStride, int sourceWidth, int sourceHeight, int destinationWidth, int destinationHeight, boolean mirror, int rotation) { return NativeEncoding.vp9EncodeLuma(yPlane, yRowStride, sourceWidth, sourceHeight, destinationWidth, destinationHeight); }
    private static void nativeClose(long handle) { }
}
