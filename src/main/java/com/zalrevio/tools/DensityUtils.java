/*
 * dpToPx scales by the display density and rounds, and the parse helpers return the fallback on
 * any failure. Every other method is an alias of one of these.
 */
package com.zalrevio.tools;

import android.content.Context;

/**
 * dp to px, and number parsing with a fallback value.
 */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5, so 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) { return dpToPx(context, dp); }

	public static int dp2px(Context context, float dp) { return dpToPx(context, dp); }

	public static int dp2pxInt(Context context, int dp) { return dpToPx(context, dp); }

	/** the number in s, or defValue when s is null or not an integer */
	public static int parseIntOrDefault(String s, int defValue) {
		try {
			// Surrounding whitespace is trimmed; a null s throws inside the try and so also gives
			// defValue.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long parseLongOrDefault(String s, long defValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int parseValue(String s, int defValue) { return parseIntOrDefault(s, defValue); }

	public static long parseValue(String s, long defValue) { return parseLongOrDefault(s, defValue); }

	public static long parseTimeMillis(String s, long defValue) { return parseLongOrDefault(s, defValue); }

	/** a size in bytes */
	public static double parseFileSize(String s, long defValue) { return parseLongOrDefault(s, defValue); }
}
