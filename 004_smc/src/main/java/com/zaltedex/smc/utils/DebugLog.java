package com.zaltedex.smc.utils;

import android.util.Log;

/**
 * Log of the hybrid payment flow. Messages go to the Android log; the buffer holds the text that
 * LogUploadTask sends to the server when the activity ends.
 */
public final class DebugLog {
    private static final String TAG = "SmcService";
    private static final StringBuffer buffer = new StringBuffer();

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logException(Throwable throwable) {
        error(throwable);
    }

    public static void logError(Throwable throwable) {
        error(throwable);
    }

    public static void append(String text) {
        buffer.append(text);
    }

    public static void clear() {
        buffer.setLength(0);
    }

    public static String read() {
        return buffer.toString();
    }
}
