/*
 * Passes a tag and message straight to android.util.Log at debug, info or warn level.
 */
package com.weldatra.paysdk.utils;

import android.util.Log;

public class Logger {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
