package com.zalvoria.libsv1.net.http;

import android.net.Uri;

import com.zalvoria.libsv1.settings.LocalSettings;

/**
 * Builds request URLs from LocalSettings and checks whether a URL points at the app's own or
 * shared request domain.
 */
public class DataHttpUri {

	/**
	 * "http://" + domain + prefix + path + suffix from LocalSettings (the shared ones when
	 * useSharedDomain is set); a URL that already has a scheme is returned as it is.
	 */
	public static String buildFullURL(String path, boolean useSharedDomain, int flags) {
		// A null path comes back as null, and "://" anywhere in the path counts as already having
		// a scheme.
		if (path == null || path.contains("://")) {
			return path;
		}
		if (useSharedDomain) {
			return "http://" + LocalSettings.getSharedRequestDomain() + LocalSettings.getSharedRequestUrlPrefix()
					+ path + LocalSettings.getSharedRequestUrlSuffix();
		}
		return "http://" + LocalSettings.getRequestDomain() + LocalSettings.getRequestUrlPrefix() + path
				+ LocalSettings.getRequestUrlSuffix();
	}

	/**
	 * True when the URL's host is the request domain, the shared domain, or under either.
	 */
	public static boolean isTrustedUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Both sides are lowercased because host names compare without regard to case.
		host = host.toLowerCase();
		return isHostOf(host, LocalSettings.getRequestDomain()) || isHostOf(host, LocalSettings.getSharedRequestDomain());
	}

	/**
	 * The leading dot means "sub.example.com" matches "example.com" but "myexample.com" does not.
	 */
	private static boolean isHostOf(String host, String domain) {
		domain = domain.toLowerCase();
		return host.equals(domain) || host.endsWith("." + domain);
	}
}
