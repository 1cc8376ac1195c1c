package com.zalvoria.libsv1.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Application base: keeps the running instance for static access and starts the open trace once
 * the subclass has finished its own onCreate.
 */
public class AppMain extends Application {

	private static AppMain mApp;

	public AppMain() {
	}

	public static AppMain getApp() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getApp() returns null until this line runs.
		mApp = this;
		// Posted, so the subclass's settings and trace listener are in place when the trace runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppOpenTrace.start();
			}
		});
	}

	/**
	 * Finishes every activity and ends the process.
	 */
	public static void appExit() {
		AppActivities.finishAll();
		// Finishing the activities alone would leave the process and its static state alive.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
