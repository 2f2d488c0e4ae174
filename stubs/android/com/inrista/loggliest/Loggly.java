// Stand-in for loggliest's Loggly client (com.inrista.loggliest), which no registry serves here: lines go to logcat
// under the tag given at init instead of to a log server.
package com.inrista.loggliest;

import android.content.Context;
import android.util.Log;

public class Loggly {
    private static String logTag = "Loggly";

    public static Builder with(Context context, String token) {
        return new Builder();
    }

    public static void i(String key, String msg) {
        Log.i(logTag, key + ": " + msg);
    }

    public static void e(String key, String msg) {
        Log.e(logTag, key + ": " + msg);
    }

    public static class Builder {
        private String tag = logTag;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public void init() {
            logTag = tag;
        }
    }
}
