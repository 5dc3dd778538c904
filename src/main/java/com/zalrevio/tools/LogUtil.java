/*
 * Routes log lines to android.util.Log, dropping verbose, debug and info output unless
 * BuildConfig.DEBUG is set; the extra method names are aliases of d, i and e.
 */
package com.zalrevio.tools;

import android.util.Log;

import com.zalrevio.BuildConfig;

/**
 * android.util.Log wrapper: verbose, debug and info lines only in debug builds; warnings and
 * errors always.
 */
public class LogUtil {

	/**
	 * In release builds this is false, so the guarded calls never run.
	 */
	private static final boolean VERBOSE = BuildConfig.DEBUG;

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		if (VERBOSE) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (VERBOSE) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (VERBOSE) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) { d(tag, msg); }

	public static void log(String tag, String msg) { d(tag, msg); }

	public static void logDebug(String tag, String msg) { d(tag, msg); }

	public static void logInfo(String tag, String msg) { i(tag, msg); }

	public static void error(String tag, String msg) { e(tag, msg); }
}
