package com.lantarex.android.sortedmap;

import java.util.Arrays;

public final class HashUtils {
    private HashUtils() { }

    public static int hash(int seed, Object[] values) {
        return 31 * seed + Arrays.deepHashCode(values);
    }
}
