package com.zalvoria.libsv2.ui.contentshare.webex;

import com.zalvoria.libsv1.app.AppUtil;

import org.apache.http.HttpHost;

/**
 * Hands the app's debug proxy setting to the web views through the JVM proxy properties, which
 * the web view's network stack reads.
 */
public class WebviewProxyUtil {

	/**
	 * Either a usable proxy sets all four properties, or all four are cleared. An empty host name
	 * counts as no proxy.
	 */
	public static void syncDebugProxySettings() {
		HttpHost host = AppUtil.getDebugProxyEnable() ? AppUtil.getDebugProxyHttpHost() : null;
		if (host != null && host.getHostName() != null && host.getHostName().length() > 0) {
			// A port of zero or less falls back to 80.
			String port = String.valueOf(host.getPort() > 0 ? host.getPort() : 80);
			System.setProperty("http.proxyHost", host.getHostName());
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", host.getHostName());
			System.setProperty("https.proxyPort", port);
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}
}
