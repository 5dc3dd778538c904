/*
 * Formats a millisecond time with a new SimpleDateFormat on each call, so no formatter instance is
 * shared between callers.
 */
package com.zalrevio.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

	/** ms as text in the given SimpleDateFormat pattern, Chinese names (e.g. "yyyy-MM-dd", "HH:mm") */
	public static String formatMillis(long ms, String pattern) {
		// Locale.CHINA gives Chinese month and weekday names; the device's default time zone
		// applies.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}
}
