// Stand-in for the QQ SDK's Tencent (not served here). A share to QQ or QQ zone reports its
// outcome to the listener on the main thread: the system property "stubs.share.outcome" picks it,
// "complete" (the default; the response is {"ret":0}), "cancel" or "error". No QQ screen is
// started, so onActivityResultData has no result to hand on. A test reads the parameters of the
// last share through lastSharedForTests.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final int ERROR_SHARE = -6;

	private static volatile Bundle sLastShared;

	private Tencent() {
	}

	/**
	 * appId and context are ignored here, unlike the QQ SDK.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/** For tests only: the parameters of the last share to QQ or QQ zone, or null. */
	public static Bundle lastSharedForTests() {
		return sLastShared;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sLastShared = params;
		reportOutcome(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		sLastShared = params;
		reportOutcome(listener);
	}

	private static void reportOutcome(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		final String outcome = System.getProperty("stubs.share.outcome", "complete");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("cancel".equals(outcome)) {
					listener.onCancel();
				} else if ("error".equals(outcome)) {
					listener.onError(new UiError(ERROR_SHARE, "share failed"));
				} else {
					JSONObject response = new JSONObject();
					try {
						response.put("ret", 0);
					} catch (JSONException e) {
						// a fixed key and number cannot fail
					}
					listener.onComplete(response);
				}
			}
		});
	}
}
