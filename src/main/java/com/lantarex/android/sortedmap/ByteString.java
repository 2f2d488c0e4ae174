/*
 * Wraps a byte array as a value with content-based equality, hashing and ordering, so it can serve
 * as a key in hashed or sorted maps. Text is converted to and from bytes as UTF-8. It also offers
 * debug renderings of the raw bytes and a short size description.
 */
package com.lantarex.android.sortedmap;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

/**
 * Representation of byte strings.
 */
public final class ByteString implements Comparable {
    /**
     * Shared with callers: the constructor stores the given array and toByteArray hands it back,
     * both without copying, so writing through either alias changes equals, hashCode and ordering.
     */
    private final byte[] bytes;

    @Override
    public int compareTo(Object o) {
        // Casts unconditionally, so comparing against anything other than a ByteString throws
        // ClassCastException.
        return this.compareBytes((ByteString)o);
    }

    public ByteString(byte[] bytes) {
        Objects.requireNonNull(bytes);
        this.bytes = bytes;
    }

    public ByteString(String str) {
        Objects.requireNonNull(str);
        byte[] bytes = null;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.errorWithTrace(this, ex);
            // If UTF-8 is unavailable the failure is logged and the instance falls back to the
            // shared empty array instead of throwing.
            bytes = EmptyBytes.EMPTY_ARRAY;
        }
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ByteString) {
            return Arrays.equals(bytes, ((ByteString)obj).bytes);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    public int size() {
        return bytes.length;
    }

    public byte[] toByteArray() {
        return bytes;
    }

    /**
     * Orders by length first and only then byte by byte, so {5} sorts before {1,2}. Bytes are
     * compared as signed values and the raw difference is returned: 0x7F vs (byte)0x80 gives 127 -
     * (-128) = 255.
     */
    public int compareBytes(ByteString other) {
        if (bytes.length < other.bytes.length) return -1;
        if (other.bytes.length < bytes.length) return 1;
        for (int i = 0; i < bytes.length; i++) {
            int x = bytes[i] - other.bytes[i];
            if (x != 0) return x;
        }
        return 0;
    }

    @Override
    public String toString() {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Unlike the String constructor, a missing UTF-8 charset here escalates to an Error
            // rather than a fallback.
            throw new Error(ex);
        }
    }

    /**
     * Prints signed decimal values: {1,-2} becomes "[1,-2]". The trailing comma is overwritten by
     * ']'; with no bytes the builder holds only '[', so ']' is appended to give "[]".
     */
    public String toArrayString() {
        final StringBuilder result = new StringBuilder(); result.append('[');
        for(byte b: bytes) {
            result.append(b);
            result.append(',');
        }
        if(result.length() > 1) result.replace(result.length() - 1, result.length(), "]");
        else result.append(']');
        return result.toString();
    }

    public String describe() {
        return "ByteArray[" + bytes.length + "]";
    }
}
