/*
 * Hashes a string's UTF-8 bytes, or a whole file read into memory, with MD5; any failure yields
 * null.
 */
package com.zalrevio.tools;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * MD5 as 32 lower-case hex digits.
 */
public class Md5Utils {

	private static String hex(byte[] data) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		// Signum 1 keeps the value positive, and %032x restores the leading zeros that BigInteger
		// drops, so a digest starting 0x0a still prints 32 digits.
		return String.format("%032x", new BigInteger(1, digest));
	}

	public static String md5(String text) {
		try {
			return hex(text.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/** null when the file cannot be read */
	public static String getFileMd5(File file) {
		try {
			return hex(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return null;
		}
	}
}
