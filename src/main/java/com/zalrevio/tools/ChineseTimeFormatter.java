/*
 * Formats the current time through DateFormatUtil with a given pattern. The Quiet and Lenient
 * variants call the same code and behave identically.
 */
package com.zalrevio.tools;

/**
 * Current date and time texts shown by the widgets (Chinese names).
 */
public class ChineseTimeFormatter {

	public static String formatCurrentDate(String pattern) {
		return DateFormatUtil.formatMillis(System.currentTimeMillis(), pattern);
	}

	public static String formatCurrentDateQuiet(String pattern) { return formatCurrentDate(pattern); }

	public static String formatCurrentDateLenient(String pattern) { return formatCurrentDate(pattern); }

	/** "HH:mm" */
	public static String getCurrentTime() {
		// The 24-hour clock, e.g. "09:05".
		return formatCurrentDate("HH:mm");
	}

	/** e.g. "12月14日 周一" */
	public static CharSequence getDateWithWeekday() {
		return formatCurrentDate("M月d日 E");
	}
}
