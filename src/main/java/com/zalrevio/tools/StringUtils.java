/*
 * Counts non-overlapping substring occurrences under several alias names, and wraps indexOf with
 * null checks.
 */
package com.zalrevio.tools;

/**
 * Substring tests; callers read a result above 0 as "found".
 */
public class StringUtils {

	/** how often sub occurs in text (0 when either is null or sub is empty) */
	public static int countOccurrences(String text, String sub) {
		int count = 0;
		if (text != null && sub != null && sub.length() > 0) {
			// Each search resumes after the previous match, so matches never overlap: "aaaa" with
			// "aa" counts 2, at 0 and 2.
			for (int i = text.indexOf(sub); i >= 0; i = text.indexOf(sub, i + sub.length())) {
				count++;
			}
		}
		return count;
	}

	public static int compare(String text, String sub) { return countOccurrences(text, sub); }

	public static int compareValues(String text, String sub) { return countOccurrences(text, sub); }

	public static int matchScore(String text, String sub) { return countOccurrences(text, sub); }

	public static int matchesPattern(String text, String sub) { return countOccurrences(text, sub); }

	/** position of sub in text, -1 when absent */
	public static int indexOf(String text, String sub) {
		// An empty sub is found at 0.
		return text == null || sub == null ? -1 : text.indexOf(sub);
	}
}
