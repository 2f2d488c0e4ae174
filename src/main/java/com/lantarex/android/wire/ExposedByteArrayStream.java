package com.lantarex.android.wire;

import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream that gives direct access to its buffer. This allow us
 * to avoid copying in {@link WireOutputStream#toByteArray()} by using this
 * class instead.
 */
public class ExposedByteArrayStream extends ByteArrayOutputStream {
    /**
     * @see ByteArrayOutputStream#ByteArrayOutputStream(int).
     * @param size
     *            size.
     */
    ExposedByteArrayStream(int size) {
        super(size);
    }

    @Override
    public synchronized byte[] toByteArray() {
        return count == buf.length ? buf : super.toByteArray();
    }

}
