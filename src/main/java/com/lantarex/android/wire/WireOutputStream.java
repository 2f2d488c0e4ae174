package com.lantarex.android.wire;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

/**
 * Construct our wire format.
 */
public class WireOutputStream extends DataOutputStream {
	/**
	 * Bitmask for the high bit of a byte.
	 */
	static final int MASK_HIGH_BIT = 0x80;

	/**
	 * Bitmask for the remaining seven bits.
	 */
	static final int MASK_SEVEN_BITS = 0x7F;

	/**
	 * Construct an empty this instance.
	 */
	public WireOutputStream() {
		super(new ByteArrayOutputStream());
	}

	/**
	 * Construct an empty this instance, initially allocating the specified
	 * number of bytes for the internal buffer.
	 * 
	 * @param size
	 *            initial allocation.
	 */
	public WireOutputStream(int size) {
		super(new ExposedByteArrayStream(size));
	}

	/**
	 * Writes the low byte of the value.
	 * 
	 * @param v
	 *            value to write.
	 * @throws IOException
	 *             on error.
	 */
	public void writeRawByte(final int v) throws IOException {
		write((byte) (v & 0xFF));
	}

	/**
	 * Writes the low two bytes of the value, high byte first.
	 * 
	 * @param v
	 *            value to write.
	 * @throws IOException
	 *             on error.
	 */
	public void writeRawShort(final int v) throws IOException {
		write((byte) ((v & 0xFF00) >> 8));
		write((byte) (v & 0xff));
	}

	/**
	 * encode a value in the varint format.
	 * 
	 * @param v
	 *            value to write.
	 * @throws IOException
	 *             on error.
	 */
	public void writeVarint(final int v) throws IOException {
		int remaining = v;
		int bytes = 0;
		while (remaining > 0) {
			remaining = remaining >> 7;
			bytes++;
		}

		switch (bytes) {
		case 2:
			writeRawByte(((v >> 7) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			break;
		case 3:
			writeRawByte(((v >> 14) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			writeRawByte(((v >> 7) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			break;
		case 4:
			writeRawByte(((v >> 21) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			writeRawByte(((v >> 14) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			writeRawByte(((v >> 7) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			break;
		case 5:
			writeRawByte(((v >> 28) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			writeRawByte(((v >> 21) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			writeRawByte(((v >> 14) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			writeRawByte(((v >> 7) & MASK_SEVEN_BITS) | MASK_HIGH_BIT);
			break;
		}

		writeRawByte(v & MASK_SEVEN_BITS);
	}

	/**
	 * Writes a String to the stream as UTF-8 bytes, prefixed with their
	 * length.
	 * 
	 * @param s
	 *            String to write.
	 * @throws IOException
	 *             on error
	 */
	public void writeString(final String s) throws IOException {
		writeBytes(s.getBytes("UTF-8"));
	}

	/**
	 * Writes an array of bytes to the stream.
	 * 
	 * @param packet
	 *            packet to write.
	 * @throws IOException
	 *             on error.
	 */
	public void writeBytes(final byte[] packet) throws IOException {
		writeVarint(packet.length);
		write(packet);
	}

	/**
	 * Writes bytes to the stream.
	 * 
	 * @param packet
	 *            packet to write.
	 * @param size
	 *            number of bytes to write.
	 * @throws IOException
	 *             on error.
	 */
	public void writeSizedBytes(final byte[] packet, final int size)
			throws IOException {
		writeVarint(size);
		write(packet, 0, size);
	}

	/**
	 * Writes a bytebuffer to the stream.
	 * 
	 * @param buffer
	 *            buffer to write.
	 * @throws IOException
	 *             on error.
	 */
	public void writeBuffer(final ByteBuffer buffer) throws IOException {
		final int packetSize = buffer.limit();
		writeVarint(packetSize);
		for (int i = 0; i < packetSize; i++) {
			this.write(buffer.get(i));
		}
	}

	/**
	 * Writes a compressed byte array to the stream.
	 * 
	 * @param expanded
	 *            array to write.
	 * @throws IOException
	 *             on error.
	 */
	public void writeCompressed(final byte[] expanded) throws IOException {
		Deflater compresser = new Deflater();
		compresser.setInput(expanded);
		compresser.finish();

		// The compressed data is not necessarily smaller than the
		// uncompressed data; if it does not fit, the raw bytes are written.
		byte[] compressed = new byte[expanded.length];
		final int compressedSize = compresser.deflate(compressed);
		compresser.end();

		writeVarint(expanded.length);

		if (compressedSize >= expanded.length) {
			writeVarint(expanded.length);
			write(expanded);
		} else {
			writeVarint(compressedSize);
			write(compressed, 0, compressedSize);
		}
	}

	/**
	 * Returns the contents of the this stream.
	 * 
	 * @return the contents of the this stream.
	 */
	public byte[] toByteArray() {
		final ByteArrayOutputStream out = (ByteArrayOutputStream) super.out;

		try {
			flush();
		} catch (Exception e) {
			// Intentionally left blank.
		}

		return out.toByteArray();
	}

	/**
	 * Return the number of bytes in this stream.
	 * 
	 * @return byte count.
	 */
	public int getByteCount() {
		final ByteArrayOutputStream out = (ByteArrayOutputStream) super.out;

		try {
			flush();
		} catch (Exception e) {
			// Intentionally left blank.
		}

		return out.size();
	}
}
