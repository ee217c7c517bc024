/*
 * Static wrappers around android.util.Log that share one on/off switch, which defaults to on and
 * is changed by initLog. Each call is dropped when logging is off or when the message or throwable
 * is null.
 */
package com.zaltedex.smc.sdk.utils;

import android.util.Log;

public class LogUtil {
	
	private static boolean isOpenLog = true;
	
	public static void initLog(boolean logEnabled){
		isOpenLog = logEnabled;

	}

	public static void e(String tag, String msg) {
		if (isOpenLog && msg != null) {
			Log.e(tag, msg);

		}
	}

	/**
	 * Passes both the throwable's message and the throwable itself, so the stack trace is logged;
	 * a throwable with no message is still logged.
	 */
	public static void e(String tag, Throwable throwable) {
		if (isOpenLog && throwable != null) {
			Log.e(tag, throwable.getMessage(), throwable);
		}
	}

	public static void w(String tag, String msg) {
		if (isOpenLog && msg != null) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, Throwable throwable) {
		if (isOpenLog && throwable != null) {
			Log.w(tag, throwable.getMessage(), throwable);
		}
	}

	public static void i(String tag, String msg) {
		if (isOpenLog && msg != null) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isOpenLog && msg != null) {
			Log.d(tag, msg);
		}
	}
}
