package com.zalvoria.libsv1.data.encrypt;

import android.util.Base64;

/**
 * Obfuscates a request body with SimpleEncrypt's key.
 */
public class DataTransferEncrypt {

	/**
	 * With base64 set, the result is Base64 text, so it travels as plain ASCII.
	 */
	public static byte[] encrypt(byte[] data, boolean base64) {
		// XOR first, then Base64, so the receiver must undo them in the reverse order.
		byte[] out = SimpleEncrypt.xor(data);
		if (base64) {
			out = Base64.encode(out, Base64.NO_WRAP);
		}
		return out;
	}
}
