/*
 * Runs one request over HttpURLConnection and records its outcome on the instance. Each send
 * resets the status code, the error message and errorStack, so a second call overwrites the first
 * one's outcome. fail turns each failure into a localized message, and the listener hears upload
 * progress while the body is written.
 */
package com.zalvoria.libsv1.net.http;

import com.zalvoria.libsv1.app.AppException;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.net.NetworkManager;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.settings.LocalStrings;

import org.apache.http.HttpHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * One HTTP exchange. A path without a scheme is completed with DataHttpUri.buildFullURL; a body
 * makes it a POST, no body a GET. When the debug proxy is on, the request goes through it.
 * Request returns the answer's body (also for an error status), or null when no answer came, in
 * which case getErrorMessage says why.
 */
public class DataHttpConnection {

	/**
	 * Kept for callers that set it; answers are returned as bytes whatever their type.
	 */
	public boolean responseIsXML = false;
	public String errorStack = "";

	/**
	 * Stays 0 when the call fails before a response code is read.
	 */
	private int mStatusCode = 0;
	private String mErrorMessage = null;
	private DataHttpConnectionListener mListener;

	public void setListener(DataHttpConnectionListener listener) {
		mListener = listener;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public byte[] Request(String url) {
		return Request(url, null, null);
	}

	public byte[] Request(String url, byte[] postBody) {
		return Request(url, postBody, null);
	}

	public byte[] Request(String url, byte[] postBody, String userAgent) {
		return send(url, postBody, "application/x-www-form-urlencoded", userAgent);
	}

	/**
	 * Posts the parts as multipart/form-data.
	 */
	public byte[] SendMultiPart(String url, Part[] parts, Object unused) {
		// A random boundary makes a clash with part data unlikely; removing the UUID hyphens
		// leaves only letters and digits.
		String boundary = "----libsv1" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (Part part : parts) {
				body.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
				part.writeTo(body);
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// An IOException here comes from writing a part and is reported with the
			// file-not-found text.
			fail(LocalStrings.common_error_file_not_found, e);
			return null;
		}
		// The whole multipart body is built in memory first, so its length is known for
		// fixed-length streaming.
		return send(url, body.toByteArray(), "multipart/form-data; boundary=" + boundary, null);
	}

	private byte[] send(String url, byte[] body, String contentType, String userAgent) {
		mStatusCode = 0;
		mErrorMessage = null;
		errorStack = "";
		URL target;
		try {
			target = new URL(DataHttpUri.buildFullURL(url, false, 0));
		} catch (MalformedURLException e) {
			fail(LocalStrings.common_error_network_url_invalid, e);
			return null;
		}
		// Checked after the URL, so a bad URL is still reported as such when offline; errorStack
		// stays empty in this case.
		if (!NetworkManager.networkIsConnected()) {
			mErrorMessage = LocalStrings.common_error_no_available_network;
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) target.openConnection(debugProxy());
			conn.setConnectTimeout(LocalSettings.getRequestConnTimeoutMs());
			conn.setReadTimeout(LocalSettings.getRequestReadTimeoutMs());
			conn.setUseCaches(false);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length mode sends Content-Length and streams the body instead of having
				// the connection buffer it again.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				// Writes 8192-byte chunks and reports the bytes sent so far. A 20000-byte body
				// goes out as 8192, 8192 and 3616 bytes, reporting 8192, 16384 and 20000; an empty
				// body writes and reports nothing.
				for (int sent = 0; sent < body.length; sent += 8192) {
					int n = Math.min(8192, body.length - sent);
					out.write(body, sent, n);
					if (mListener != null) {
						mListener.onSendProgress(sent + n, body.length);
					}
				}
				out.close();
			}
			mStatusCode = conn.getResponseCode();
			// A status of 400 or above reads the error stream, so the server's error body is
			// returned and getStatusCode shows the failure.
			InputStream in = mStatusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// No stream means no body: an empty array, not null, because an answer did arrive.
			if (in == null) {
				return new byte[0];
			}
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					data.write(buffer, 0, n);
				}
				return data.toByteArray();
			} finally {
				in.close();
			}
		} catch (UnknownHostException e) {
			// An unknown host and a refused connection share the cannot-reach-server text.
			fail(LocalStrings.common_error_network_connect_server, e);
		} catch (ConnectException e) {
			fail(LocalStrings.common_error_network_connect_server, e);
		} catch (SocketTimeoutException e) {
			fail(LocalStrings.common_error_network_error_tips, e);
		} catch (Throwable e) {
			// Anything else, including I/O errors while reading, gets the receive-data text.
			fail(LocalStrings.common_error_network_recv_data, e);
		} finally {
			// Runs after the returns inside try as well, so every path disconnects.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * The debug proxy when it is switched on and has a host; port 0 means 80.
	 */
	public static Proxy debugProxy() {
		if (!AppUtil.getDebugProxyEnable()) {
			return Proxy.NO_PROXY;
		}
		HttpHost host = AppUtil.getDebugProxyHttpHost();
		if (host == null) {
			return Proxy.NO_PROXY;
		}
		// HttpHost reports -1 for a missing port. Both -1 and 0 become 80, while 8888 stays 8888.
		int port = host.getPort() > 0 ? host.getPort() : 80;
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.getHostName(), port));
	}

	private void fail(String message, Throwable e) {
		mErrorMessage = message;
		errorStack = AppException.getErrorString(e);
		AppUtil.print(e);
	}
}
