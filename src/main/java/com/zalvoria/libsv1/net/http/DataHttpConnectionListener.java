package com.zalvoria.libsv1.net.http;

/**
 * Told how much of a multipart upload has been sent.
 */
public interface DataHttpConnectionListener {
	/**
	 * Both values are byte counts for the body of one multipart upload.
	 */
	void onSendProgress(long sentBytes, long totalBytes);
}
