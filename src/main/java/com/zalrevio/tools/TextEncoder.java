/*
 * Turns null into an empty string and every single quote into a space.
 */
package com.zalrevio.tools;

public class TextEncoder {

	/** a name for the speech text, where single quotes mark off the spoken name: quotes become spaces */
	public static String encode(String text) {
		return text == null ? "" : text.replace('\'', ' ');
	}
}
