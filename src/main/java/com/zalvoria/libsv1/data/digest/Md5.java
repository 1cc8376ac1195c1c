/*
 * Computes MD5 digests of bytes, of a string's UTF-8 bytes, or of a file streamed in 8 KB chunks,
 * and writes each as 32 lower-case hex characters.
 */
package com.zalvoria.libsv1.data.digest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class Md5 {

	public static String md5(byte[] data) {
		MessageDigest digest = newDigest();
		return toHex(digest.digest(data));
	}

	public static String md5(String text) {
		try {
			// Every Java runtime must support UTF-8, so the wrapped exception is not expected to
			// occur.
			return md5(text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5_file(String path) throws IOException {
		MessageDigest digest = newDigest();
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of file, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops sign extension: byte 0xAB is -85, >> 4 gives 0xFFFFFFFA, and & 0xf
			// leaves 10, written 'a'; the low nibble 11 gives 'b'.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
