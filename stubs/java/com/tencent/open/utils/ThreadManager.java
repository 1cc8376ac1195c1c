// Stand-in for the QQ SDK's ThreadManager (not served here): its main-thread handler.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadManager {

	private ThreadManager() {
	}

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
