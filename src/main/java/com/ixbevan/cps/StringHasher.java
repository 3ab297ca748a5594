package com.ixbevan.cps;

import java.security.MessageDigest;

/**
 * Turns a URL into a file name: the MD5 of its UTF-8 bytes in lower-case hex.
 */
public class StringHasher {
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			char[] hex = new char[2 * digest.length];
			int index = 0;
			for (byte b : digest) {
				hex[index++] = HEX_DIGITS[(b >>> 4) & 0xF];
				hex[index++] = HEX_DIGITS[b & 0xF];
			}
			return new String(hex);
		} catch (Exception e) {
			return Integer.toHexString(text.hashCode());
		}
	}
}
