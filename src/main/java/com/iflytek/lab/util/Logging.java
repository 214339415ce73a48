/*
 * Static wrappers over android.util.Log, gated by one process-wide flag.
 */
package com.iflytek.lab.util;

import android.util.Log;

/**
 * Log output that the app switches on with its TEST_FLAG; errors are always written.
 */
public final class Logging {
    /**
     * Starts false, so debug and info output stays silent until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    private Logging() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf makes a null message print as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        // The error level ignores the flag.
        Log.e(tag, String.valueOf(msg));
    }
}
