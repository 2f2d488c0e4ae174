package com.lantarex.android.common.android.screensharing.encoding;

import com.lantarex.android.a.filerequest.SessionRegistry;
import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.geometry.Point2;
import com.lantarex.android.protocol.ProtocolConstants.ScreenFormat;
import com.lantarex.android.sortedmap.ByteString;

/**
 * Each encode announces a size change first, then reacts to a format change, then encodes.
 */
@SuppressWarnings({"WeakerAccess", "SameReturnValue"})
public abstract class BaseEncoder {
    public enum EncodingType {NSTV, VP9}

    @SuppressWarnings("WeakerAccess")
    protected ScreenFormat format;
    protected Point2 blockGrid;
    protected SessionRegistry output;

    BaseEncoder(SessionRegistry output) {
        this.format = ScreenFormat.thinScreenFormat16z;
        this.blockGrid = new Point2(0, 0);
        this.output = output;
    }

    /**
     * Announces the new size and reinitializes the encoder when the destination size changes.
     */
    private void updateSize(ByteString sessionId, FrameConfig frame) {
        // blockGrid is assigned before initialize because subclasses size their buffers from it.
        if (!this.blockGrid.equals(frame.destinationSize)) {
        	this.output.sendPair(frame.destinationSize.x, frame.destinationSize.y, sessionId);
            this.output.clearSession(sessionId);
            this.blockGrid = frame.destinationSize;
            this.initialize(sessionId);
        }
    }

    private void updateFormat(ByteString sessionId, ScreenFormat newFormat) {
        // Reset when the format changed
        if (this.format != newFormat) {
            this.format = newFormat;
            this.reset(sessionId);
        }
    }
    
    public void encode(ByteString sessionId, FrameConfig frame, boolean updateAll, ScreenFormat newFormat, boolean full) {
        // Size first, so a reset after a format change works on buffers of the new size.
        this.updateSize(sessionId, frame);
        this.updateFormat(sessionId, newFormat);
        this.encodeFrame(sessionId, frame, updateAll, full);
    }

    // Closes native resources if close was not called earlier.
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * Returns the encoding type of this encoder.
     */
    public abstract EncodingType getType();
    protected abstract void initialize(ByteString sessionId);
    protected abstract void reset(ByteString sessionId);
    protected abstract void encodeFrame(ByteString sessionId, FrameConfig frame, boolean updateAll, boolean full);
    protected abstract void close();
}
