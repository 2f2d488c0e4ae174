package com.lantarex.android.sortedmap;

import java.util.Arrays;

/**
 * Shared empty values and defaults for byte data.
 */
public final class EmptyBytes {
    public static final byte[] EMPTY_ARRAY = new byte[0];
    public static final int[] EMPTY_INTS = new int[0];
    public static final ByteString EMPTY = new ByteString(EMPTY_ARRAY);
    /** The subcontrol of the session itself: zero-length. */
    public static final ByteString DEFAULT_SUBCONTROL = EMPTY;
    public static final ByteString DEFAULT_SESSION_ID = EMPTY;
    public static final ByteString DEFAULT_STYLE = EMPTY;

    private EmptyBytes() { }

    /** Bytes from index from (inclusive) to index to (exclusive). */
    public static byte[] slice(byte[] bytes, int from, int to) {
        return Arrays.copyOfRange(bytes, from, to);
    }
}
