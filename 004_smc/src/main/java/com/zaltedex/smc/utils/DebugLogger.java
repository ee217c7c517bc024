/*
 * Static switch over android.util.Log. Each method writes only when setEnabled(true) has been
 * called and its argument is non-null, so logging is off by default and null messages or
 * throwables are dropped silently.
 */
package com.zaltedex.smc.utils;

import android.util.Log;

/**
 * Utility for logging.
 */
public final class DebugLogger {
    /** {@code true} to enable logging, {@code false} otherwise. */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabledState) {
        enabled = enabledState;
    }

    public static void logError(String tag, String message) {
        if (enabled && message != null) {
            Log.e(tag, message);
        }
    }

    public static void logError(String tag, Throwable throwable) {
        if (enabled && throwable != null) {
            // Passing the throwable as the third argument adds its stack trace to the log entry.
            Log.e(tag, throwable.getMessage(), throwable);
        }
    }

    public static void logInfo(String tag, String message) {
        if (enabled && message != null) {
            Log.i(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (enabled && message != null) {
            Log.d(tag, message);
        }
    }
}
