package com.lantarex.android.sortedmap;

public final class Checks {
    private Checks() { }

    public static void notNull(Object... values) {
        for (Object value : values) {
            if (value == null) throw new NullPointerException();
        }
    }
}
