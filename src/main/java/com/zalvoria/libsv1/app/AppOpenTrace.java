/*
 * Sends one start report with the device id, OS version, channel and app version on a background
 * thread. AppMain posts start once after its onCreate. A listener set before the thread reads it
 * receives any successful result.
 */
package com.zalvoria.libsv1.app;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.BaseDataProcess;

/**
 * Reports the app's start to the trace URL once per start; a successful answer goes to the
 * listener.
 */
public class AppOpenTrace {

	private static AppOpenTraceListener mListener;

	public static void setListener(AppOpenTraceListener listener) {
		mListener = listener;
	}

	static void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataItem data = new DataItem();
					data.setString("udid", DeviceUtil.getUDID());
					data.setString("os", "Android OS " + DeviceUtil.getOSMainVersion());
					data.setString("partner", AppCoreInfo.getPartner());
					data.setString("version", AppUtil.appVersionName());
					DataResult result = BaseDataProcess.utilTrackActive(data.toUriBytes());
					// Read once into a local, so the null check and the call see the same
					// listener; onSuccess runs on this background thread.
					AppOpenTraceListener listener = mListener;
					if (!result.hasError && listener != null) {
						listener.onSuccess(result);
					}
				} catch (Throwable e) {
					// Every failure is only printed, so the report never disturbs the app's start.
					AppUtil.print(e);
				}
			}
		}).start();
	}
}
