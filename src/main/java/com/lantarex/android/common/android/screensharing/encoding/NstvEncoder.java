package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;

import com.lantarex.android.a.filerequest.SessionRegistry;
import com.lantarex.android.a.filerequest.SessionRegistry.RecentIdTracker;
import com.lantarex.android.common.android.screensharing.FrameConfig;
import com.lantarex.android.geometry.Point2;
import com.lantarex.android.sortedmap.ByteString;
import com.lantarex.android.sortedmap.EmptyBytes;
import com.lantarex.android.sortedmap.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.util.zip.Deflater;

/**
 * Splits the destination into 64x64 tiles, hashes them natively, and sends only tiles whose hash
 * differs from the previous frame's.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class NstvEncoder extends BaseEncoder {
    static {
        // Runs once per class load, before any encode. The native library is stood in for by
        // NativeEncoding (stubs/).
        nativeInitCrc();
    }

    private final static int TILE_SIZE = 64;
    private final Point2 blocks = new Point2(0, 0);
    private byte[] blockBuffer = EmptyBytes.EMPTY_ARRAY;
    private LongBuffer previousHashes;
    private LongBuffer currentHashes;
    private long sequence = 0;

    public NstvEncoder(SessionRegistry output) {
        super(output);
    }

    @Override
    public EncodingType getType() {
        return EncodingType.NSTV;
    }

    @Override
    protected void initialize(ByteString sessionId) {
        // No matter what, we have new buffer sizes at the end of this
        this.blocks.x = (this.blockGrid.x + TILE_SIZE - 1) / TILE_SIZE;
        // Rounds up so partial edge tiles count, e.g. 1080x1920 gives 17x30 tiles.
        this.blocks.y = (this.blockGrid.y + TILE_SIZE - 1) / TILE_SIZE;
        // Holds every tile's pixels back to back in tile order.
        this.blockBuffer = new byte[this.blockGrid.x * this.blockGrid.y * format.getBytesPerPixel()];
        // allocateDirect zero-fills, so after this every tile whose hash is nonzero counts as
        // changed.
        this.allocatePreviousHashes();
        this.currentHashes = ByteBuffer.allocateDirect(this.blocks.x * this.blocks.y * 8).order(ByteOrder.nativeOrder()).asLongBuffer();
    }

    @Override
    protected void reset(ByteString sessionId) {
        // Re-allocate our memory buffer
        this.blockBuffer = new byte[this.blockGrid.x * this.blockGrid.y * format.getBytesPerPixel()];
        // Zeroed previous hashes and a cleared session mean the next frame sends its tiles again.
        this.allocatePreviousHashes();
        this.output.clearSession(sessionId);
    }

    /**
     * Encodes the frame for NSTV.
     * @param frame     The frame image data.
     * @param updateAll Whether to send just what changed (true) or the whole screen (false).
     */
    @Override
    public void encodeFrame(ByteString sessionId, FrameConfig frame, boolean updateAll, boolean full) {
        RecentIdTracker recentIds = this.output.getSession(sessionId);
        // A full frame forgets both the previous hashes and the recent ids, so changed tiles go
        // out as data, not as hash references.
        if (full) {
            this.allocatePreviousHashes();
            recentIds.clear();
        }

        if (updateAll) {
            // Encode anything that changed
            this.encodeChangedBlocks(sessionId, recentIds, frame);
        } else {
            // Encode the full screen as a single block
            this.encodeFullFrame(sessionId, frame);
        }
    }

    private void allocatePreviousHashes() {
    	this.previousHashes = ByteBuffer.allocateDirect(this.blocks.x * this.blocks.y * 8).order(ByteOrder.nativeOrder()).asLongBuffer();
    }

    private void encodeChangedBlocks(ByteString sessionId, RecentIdTracker recentIds, FrameConfig frame) {
        // Encode the changed blocks
        if (frame.source instanceof Bitmap) {
            Bitmap bitmap = (Bitmap)frame.source;
            // Each native call fills blockBuffer and currentHashes for all tiles.
            nativeEncodeBlocksBitmap(format.getEvenCode(), this.blockBuffer, bitmap, frame.destinationSize.x, frame.destinationSize.y, this.blocks.x, this.blocks.y, this.currentHashes, TILE_SIZE, frame.mirror, frame.rotation);
        } else if (frame.source instanceof ByteBuffer) {
            ByteBuffer buffer = (ByteBuffer)frame.source;
            PixelFormat info = new PixelFormat();
            PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);
            // Row stride is rawSize.x * 4 bytes, e.g. 1088 pixels wide gives 4352.
            nativeEncodeBlocksRgba(format.getEvenCode(), this.blockBuffer, buffer, frame.rawSize.x * info.bytesPerPixel, frame.sourceSize.x, frame.sourceSize.y, frame.destinationSize.x, frame.destinationSize.y, this.blocks.x, this.blocks.y, this.currentHashes, TILE_SIZE, frame.mirror, frame.rotation);
        } else if (frame.source instanceof Image) {
            Image image = (Image)frame.source;
            if (image.getFormat() != PixelFormat.RGBA_8888) {
                Logger.warn(this, "Unsupported Image format: " + image.getFormat() + ", PixelFormat.RGBA_8888 (" + PixelFormat.RGBA_8888 + ") required.");
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            // Planes carry their own row stride, which may include padding beyond width * 4.
            nativeEncodeBlocksRgba(format.getEvenCode(), this.blockBuffer, plane.getBuffer(), plane.getRowStride(), frame.sourceSize.x, frame.sourceSize.y, frame.destinationSize.x, frame.destinationSize.y, this.blocks.x, this.blocks.y, this.currentHashes, TILE_SIZE, frame.mirror, frame.rotation);
        } else {
            Logger.warn(this, "Unsupported imageData type: " + frame.source.getClass().getSimpleName());
            return;
        }

        // Get image dimensions
        int lastRowBlockHeight = frame.destinationSize.y - ((this.blocks.y - 1) * TILE_SIZE);
        // Edge tile sizes, e.g. 1080 wide with 17 columns leaves 1080 - 16*64 = 56 pixels in the
        // last column.
        int lastColBlockWidth = frame.destinationSize.x - ((this.blocks.x - 1) * TILE_SIZE);

        // Keep the compressor and the input buffer from being allocated each loop
        Deflater compressor = new Deflater(Deflater.BEST_SPEED);
        byte[] compressBuffer = new byte[format.getBytesPerPixel() * (TILE_SIZE * TILE_SIZE)];

        // Process the result
        int blockIndex = 0, outputIndex = 0;
        for (int rowIndex = 1; rowIndex <= this.blocks.y; rowIndex++) {
            // Is this the last row, if so, this block should be the remainder of the block, not a whole one as this is
            // where the image buffer is larger than the destination size.
            int blockHeight = rowIndex == this.blocks.y ? lastRowBlockHeight : TILE_SIZE;
            for (int colIndex = 1; colIndex <= this.blocks.x; colIndex++) {
                // Is this the last column, if so, this block should be the remainder of the block, not a whole one as this is
                // where the image buffer is larger than the destination size.
                int blockWidth = colIndex == this.blocks.x ? lastColBlockWidth : TILE_SIZE;
                int outputSize = blockWidth * blockHeight * format.getBytesPerPixel();

                // Compute block
                long blockHash = this.currentHashes.get(blockIndex);
                // Unchanged tiles send nothing but still advance both indexes below.
                if (blockHash != this.previousHashes.get(blockIndex)) {
                    // Send the compressed block unless its hash is already known to the session
                    if (!recentIds.contains(blockHash)) {
                        // Resetting after each tile lets one Deflater serve every tile.
                        compressor.setInput(this.blockBuffer, outputIndex, outputSize);
                        compressor.finish();
                        int compressedSize = compressor.deflate(compressBuffer);
                        compressor.reset();

                        output.sendData(sessionId, (colIndex - 1) * TILE_SIZE, (rowIndex - 1) * TILE_SIZE, blockWidth, blockHeight, this.format, compressBuffer, compressedSize, blockHash);
                    } else {
                        // Known block, send only its hash with the block position
                        this.output.sendTextEvent((colIndex - 1) * TILE_SIZE, (rowIndex - 1) * TILE_SIZE, Long.toString(blockHash), sessionId);
                    }
                }
                // Advances in the same tile order the native code used to lay out blockBuffer.
                outputIndex += outputSize;
                blockIndex++;
            }
        }

        compressor.end();

        // Swap the hash buffers so the current hashes become the previous ones
    	LongBuffer temp = this.previousHashes;
        // Swapped, not copied. The old previous hashes are overwritten by the next native call.
        this.previousHashes = this.currentHashes;
        this.currentHashes = temp;
    }

    /**
     * Nothing to release for NSTV.
     */
    @Override
    protected void close() {
    }

    // Expects frame.source to be a ByteBuffer of RGBA pixels, with no tile hashing.
    private void encodeFullFrame(ByteString sessionId, FrameConfig frame) {
        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBA_8888, info);
        nativeEncodeBlockRgba(format.getEvenCode(), this.blockBuffer, (ByteBuffer)frame.source, frame.rawSize.x * info.bytesPerPixel, frame.sourceSize.x, frame.sourceSize.y, frame.destinationSize.x, frame.destinationSize.y, frame.mirror, frame.rotation);
    	
    	// Compress the whole frame
        Deflater compressor = new Deflater(Deflater.BEST_SPEED);
        compressor.setInput(this.blockBuffer);
        compressor.finish();

        // Deflate everything
        byte[] buffer = new byte[this.blockGrid.x * this.blockGrid.y * format.getBytesPerPixel()];
        int compressedSize = compressor.deflate(buffer);
        // end frees the Deflater's native memory. The sequence number, increased per full frame,
        // goes where a tile hash would.
        compressor.end();

        // Dispatch everything
        this.output.sendData(sessionId, 0, 0, this.blockGrid.x, this.blockGrid.y, this.format, buffer, compressedSize, ++this.sequence);
    }

    private static void nativeInitCrc() { }
    private static void nativeEncodeBlockRgba(int magic, byte[] output, ByteBuffer imageData, int sourceRowStride, int sourceWidth, int sourceHeight, int destinationWidth, int destinationHeight, boolean mirror, int rotation) { NativeEncoding.encodeBlockRgba(magic, output, imageData, sourceRowStride, sourceWidth, sourceHeight, destinationWidth, destinationHeight); }
    private static void nativeEncodeBlocksRgba(int magic, byte[] output, ByteBuffer imageData, int sourceRowStride, int sourceWidth, int sourceHeight, int destinationWidth, int destinationHeight, int blocksWide, int blocksHigh, LongBuffer hashes, int blockSize, boolean mirror, int rotation) { NativeEncoding.encodeBlocksRgba(magic, output, imageData, sourceRowStride, sourceWidth, sourceHeight, destinationWidth, destinationHeight, blocksWide, blocksHigh, hashes, blockSize); }
    private static void nativeEncodeBlocksBitmap(int magic, byte[] output, Bitmap imageData, int destinationWidth, int destinationHeight, int blocksWide, int blocksHigh, LongBuffer hashes, int blockSize, boolean mirror, int rotation) { NativeEncoding.encodeBlocksBitmap(magic, output, imageData, destinationWidth, destinationHeight, blocksWide, blocksHigh, hashes, blockSize); }
}
