package com.zalvoria.libsv1.data.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Light obfuscation of stored strings: UTF-8 bytes XORed with a fixed key, then Base64. decrypt
 * undoes encrypt.
 */
public class SimpleEncrypt {

	static final byte[] KEY = "libsv1-simple-encrypt".getBytes(Charset.forName("UTF-8"));

	public static String encrypt(String text) {
		if (text == null) {
			// Null gives "" rather than throwing.
			return "";
		}
		byte[] data = xor(text.getBytes(Charset.forName("UTF-8")));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * "" when the text is not something encrypt made.
	 */
	public static String decrypt(String text) {
		if (text == null) {
			return "";
		}
		try {
			// Malformed Base64 throws IllegalArgumentException, caught below.
			return new String(xor(Base64.decode(text, Base64.NO_WRAP)), Charset.forName("UTF-8"));
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	static byte[] xor(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats every KEY.length bytes; XOR undoes itself, so the same call both
			// encodes and decodes.
			out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
		}
		return out;
	}
}
