// Stand-in for the Alibaba media SDK's FailReason (not served here): why an upload failed.
package com.alibaba.sdk.android.media.utils;

public class FailReason {

	private final String mMessage;

	public FailReason(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
