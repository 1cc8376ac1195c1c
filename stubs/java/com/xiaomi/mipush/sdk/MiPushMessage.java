// Stand-in for the Xiaomi push SDK's MiPushMessage (not served here): one pushed message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

	private final String mContent;

	MiPushMessage(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}
}
