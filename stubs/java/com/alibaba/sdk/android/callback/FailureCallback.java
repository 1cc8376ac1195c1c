// Stand-in for the Alibaba SDK's FailureCallback (not served here).
package com.alibaba.sdk.android.callback;

public interface FailureCallback {
	void onFailure(int code, String msg);
}
