package com.lantarex.android.common.android.screensharing.encoding;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.zip.CRC32;

/**
 * Stand-in for the native screen encoders libnstv_encoding and libvp9_encoding, which are not
 * available. Plain Java so the encoding path runs: NSTV tiles are laid out and hashed (CRC32)
 * here, and the "VP9" frame is the destination-sized RGBA pixels, uncompressed. Mirror and rotation
 * are not applied.
 */
final class NativeEncoding {
    private NativeEncoding() { }

    // ---- NSTV ----

    static void encodeBlockRgba(int magic, byte[] output, ByteBuffer imageData, int rowStride, int srcW, int srcH, int dstW, int dstH) {
        int[] argb = fromRgba(imageData, rowStride, srcW, srcH, dstW, dstH);
        writeTile(magic, output, 0, argb, dstW, 0, 0, dstW, dstH);
    }

    static void encodeBlocksRgba(int magic, byte[] output, ByteBuffer imageData, int rowStride, int srcW, int srcH, int dstW, int dstH, int blocksWide, int blocksHigh, LongBuffer hashes, int blockSize) {
        encodeBlocks(magic, output, fromRgba(imageData, rowStride, srcW, srcH, dstW, dstH), dstW, dstH, blocksWide, blocksHigh, hashes, blockSize);
    }

    static void encodeBlocksBitmap(int magic, byte[] output, Bitmap bitmap, int dstW, int dstH, int blocksWide, int blocksHigh, LongBuffer hashes, int blockSize) {
        Bitmap scaled = bitmap.getWidth() == dstW && bitmap.getHeight() == dstH ? bitmap : Bitmap.createScaledBitmap(bitmap, dstW, dstH, false);
        int[] argb = new int[dstW * dstH];
        scaled.getPixels(argb, 0, dstW, 0, 0, dstW, dstH);
        encodeBlocks(magic, output, argb, dstW, dstH, blocksWide, blocksHigh, hashes, blockSize);
    }

    /** Tiles in row order, each tile's pixels in row order, back to back; one hash per tile. */
    private static void encodeBlocks(int magic, byte[] output, int[] argb, int dstW, int dstH, int blocksWide, int blocksHigh, LongBuffer hashes, int blockSize) {
        int offset = 0, index = 0;
        for (int by = 0; by < blocksHigh; by++) {
            for (int bx = 0; bx < blocksWide; bx++) {
                int w = Math.min(blockSize, dstW - bx * blockSize), h = Math.min(blockSize, dstH - by * blockSize);
                int length = writeTile(magic, output, offset, argb, dstW, bx * blockSize, by * blockSize, w, h);
                CRC32 crc = new CRC32();
                crc.update(output, offset, length);
                hashes.put(index++, crc.getValue() + 1);
                offset += length;
            }
        }
    }

    private static int writeTile(int magic, byte[] output, int offset, int[] argb, int stride, int x0, int y0, int w, int h) {
        int bpp = (magic + 7) / 8, o = offset;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                int p = argb[y * stride + x], r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                if (bpp == 1) {
                    output[o] = (byte) ((r & 0xE0) | ((g >> 3) & 0x1C) | (b >> 6));
                } else if (bpp == 2) {
                    int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                    output[o] = (byte) v;
                    output[o + 1] = (byte) (v >> 8);
                } else {
                    output[o] = (byte) r;
                    output[o + 1] = (byte) g;
                    output[o + 2] = (byte) b;
                    if (bpp > 3) output[o + 3] = (byte) 0xFF;
                }
                o += bpp;
            }
        }
        return o - offset;
    }

    /** RGBA rows (rowStride bytes apart) sampled to dstW x dstH ARGB pixels. */
    private static int[] fromRgba(ByteBuffer data, int rowStride, int srcW, int srcH, int dstW, int dstH) {
        int[] argb = new int[dstW * dstH];
        for (int y = 0; y < dstH; y++) {
            for (int x = 0; x < dstW; x++) {
                int i = (y * srcH / dstH) * rowStride + (x * srcW / dstW) * 4;
                argb[y * dstW + x] = 0xFF000000 | (data.get(i) & 0xFF) << 16 | (data.get(i + 1) & 0xFF) << 8 | (data.get(i + 2) & 0xFF);
            }
        }
        return argb;
    }

    // ---- VP9 ----

    static long vp9Init(int width, int height) {
        return 1;
    }

    static ByteBuffer vp9EncodeRgba(ByteBuffer imageData, int rowStride, int srcW, int srcH, int dstW, int dstH) {
        return rgba(fromRgba(imageData, rowStride, srcW, srcH, dstW, dstH));
    }

    static ByteBuffer vp9EncodeBitmap(Bitmap bitmap, int dstW, int dstH) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, false);
        int[] argb = new int[dstW * dstH];
        scaled.getPixels(argb, 0, dstW, 0, 0, dstW, dstH);
        return rgba(argb);
    }

    /** NV21 and YV12 frames: the luma plane as grey RGBA. */
    static ByteBuffer vp9EncodeLuma(ByteBuffer y, int rowStride, int srcW, int srcH, int dstW, int dstH) {
        int[] argb = new int[dstW * dstH];
        for (int j = 0; j < dstH; j++) {
            for (int i = 0; i < dstW; i++) {
                int v = y.get((j * srcH / dstH) * rowStride + i * srcW / dstW) & 0xFF;
                argb[j * dstW + i] = 0xFF000000 | v << 16 | v << 8 | v;
            }
        }
        return rgba(argb);
    }

    private static ByteBuffer rgba(int[] argb) {
        ByteBuffer out = ByteBuffer.allocate(argb.length * 4);
        for (int p : argb) out.putInt(p << 8 | 0xFF);
        out.flip();
        return out;
    }
}
