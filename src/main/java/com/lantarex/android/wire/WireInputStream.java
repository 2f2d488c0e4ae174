package com.lantarex.android.wire;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * An {@link java.io.InputStream} that reads our application level protocol.
 */
public class WireInputStream extends DataInputStream {
    /**
     * Construct from a byte array.
     * 
     * @param packet
     *            Data to attach to this stream.
     */
    public WireInputStream(byte[] packet) {
        super(new ByteArrayInputStream(packet));
    }

    /**
     * Reads our varint field from the stream.
     * <p>
     * See {@link WireOutputStream#writeVarint(int)}
     * </p>
     * 
     * @return decoded varint.
     * @throws IOException
     *             on I/O error.
     * @see WireOutputStream#writeVarint(int)
     */
    public int readVarint() throws IOException {
        int b = 0, bytesWithHighbitSet = 0;
        do {
            b = readUnsignedByte();
            bytesWithHighbitSet = (bytesWithHighbitSet << 7)
                    | (b & WireOutputStream.MASK_SEVEN_BITS);
        } while ((b & WireOutputStream.MASK_HIGH_BIT) == WireOutputStream.MASK_HIGH_BIT);

        return bytesWithHighbitSet;
    }

    /**
     * Reads a byte sequence from the stream into a byte array.
     * <p>
     * See {@link WireOutputStream#writeBytes(byte[])}
     * </p>
     * 
     * @return read bytes.
     * @throws IOException
     *             on I/O error.
     * @see WireOutputStream#writeBytes(byte[])
     */
    public byte[] readBytes() throws IOException {
        // Read the actual size of the data.
        int size = readVarint();

        // Compare to the known data size.
        if (available() < size) {
            throw new IOException("Data size mismatch");
        }

        byte[] data = new byte[size];
        read(data);
        return data;
    }

    /**
     * Reads a string from the stream.
     * 
     * @return read string.
     * @throws IOException
     *             on I/O error.
     * @see WireOutputStream#writeString(String)
     */
    public String readString() throws IOException {
        return new String(readBytes(), "UTF-8");
    }

    /**
     * Reads a compressed byte array from the stream.
     * <p>
     * See {@link WireOutputStream#writeCompressed(byte[])}
     * </p>
     * 
     * @return read bytes.
     * @throws IOException
     *             on I/O error.
     * @see WireOutputStream#writeCompressed(byte[])
     */
    public byte[] readCompressed() throws IOException {
        // First varint tells us how large the expanded data is.
        final int expValue = readVarint();
        // Second varint tells us how large the compressed data is.
        final int compValue = readVarint();

        // Read the compressed data into memory.
        byte[] expData = new byte[compValue];
        final int read = read(expData);

        // Compare to the known data size.
        if (compValue > 0 && read != compValue) {
            throw new IOException("Data size mismatch.");
        }

        // Check to see if this packet was actually compressed.
        // If it wasn't, then return the array we just created immediately.
        if (compValue < expValue) {
            final Inflater decompresser = new Inflater();
            decompresser.setInput(expData);
            final byte[] result = new byte[expValue];

            int inflatedSize = 0;
            try {
                inflatedSize = decompresser.inflate(result);

                if (inflatedSize != expValue || decompresser.getRemaining() > 0) {
                    throw new IOException("Data size mismatch.");
                }
            } catch (DataFormatException e) {
                throw new IOException(e);
            } finally {
                decompresser.end();
            }
            return result;
        } else {
            return expData;
        }
    }

}
