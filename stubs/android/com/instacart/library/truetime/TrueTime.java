// Stand-in for TrueTime (com.instacart.library.truetime), which no registry serves here. It never reaches a time
// server, so it is never initialized and callers take their fallback.
package com.instacart.library.truetime;

import java.util.Date;

public class TrueTime {
    public static boolean isInitialized() {
        return false;
    }

    public static Date now() {
        throw new IllegalStateException("TrueTime was not initialized");
    }
}
