package com.zalvoria.app_student.pages.mine.alipay_util;

import android.text.TextUtils;

/**
 * The Alipay SDK's result string, "resultStatus={9000};memo={...};result={...}".
 */
public class Result {
	private int mResultCode;

	/**
	 * A missing or unreadable resultStatus gives code 0, which matches no known status.
	 */
	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Each part split on ';' is checked, so if resultStatus appears more than once, the last
		// one wins.
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				String value = part.substring("resultStatus=".length());
				if (value.startsWith("{") && value.endsWith("}")) {
					// Strips the braces, so "{9000}" becomes 9000.
					value = value.substring(1, value.length() - 1);
				}
				try {
					mResultCode = Integer.parseInt(value.trim());
				} catch (NumberFormatException e) {
					mResultCode = 0;
				}
			}
		}
	}

	public int getResultCode() {
		return mResultCode;
	}
}
