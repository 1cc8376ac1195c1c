// Stand-in for the Alibaba SDK's InitResultCallback (not served here).
package com.alibaba.sdk.android.callback;

public interface InitResultCallback extends FailureCallback {
	void onSuccess();
}
