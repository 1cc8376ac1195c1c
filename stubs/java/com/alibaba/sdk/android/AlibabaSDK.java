// Stand-in for the Alibaba SDK's entry point AlibabaSDK (not served here). asyncInit always
// succeeds (onSuccess on the main thread); after it, getService hands out the stand-in services
// the app asks for: the media upload service and the short-video recorder.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.duanqu.qupai.sdk.android.QupaiService;

public final class AlibabaSDK {

	private static Context sContext;

	private AlibabaSDK() {
	}

	public static void turnOnDebug() {
	}

	public static void asyncInit(Context context, final InitResultCallback callback) {
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sContext = appContext;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/**
	 * @return the service, or null before asyncInit has succeeded or for a service this stand-in
	 *         does not have.
	 */
	public static <T> T getService(Class<T> serviceClass) {
		if (sContext == null) {
			return null;
		}
		if (serviceClass == MediaService.class) {
			return serviceClass.cast(new MediaService(sContext));
		}
		if (serviceClass == QupaiService.class) {
			return serviceClass.cast(new QupaiService());
		}
		return null;
	}
}
