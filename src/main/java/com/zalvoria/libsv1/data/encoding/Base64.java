package com.zalvoria.libsv1.data.encoding;

public class Base64 {

	/**
	 * Decodes standard Base64; null when the text is null or not Base64.
	 */
	public static byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		try {
			// DEFAULT accepts line breaks; malformed input throws IllegalArgumentException, which
			// gives null.
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
