// Stand-in for the Alibaba media SDK's StringUtils (not served here).
package com.alibaba.sdk.android.media.utils;

import java.util.UUID;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return a random id of 32 hex digits.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
