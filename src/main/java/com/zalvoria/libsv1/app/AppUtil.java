/*
 * Static helpers for logging, app and package details, the current process, readable sizes and a
 * stored debug proxy. Most of them reach the application through AppMain.getApp(). The proxy
 * settings live in the core database under one data type, with the keys host, port and enable.
 */
package com.zalvoria.libsv1.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpHost;

import java.util.List;
import java.util.Locale;

public class AppUtil {

	private static final String TAG = "AppUtil";
	private static final String DEBUG_TYPE = "CORE_DEBUG_PROXY";

	/**
	 * True in a debuggable build.
	 */
	public static boolean allowDebug() {
		// With no application yet, this reports false rather than failing.
		AppMain app = AppMain.getApp();
		return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void print(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void print(Throwable e) {
		Log.w(TAG, AppException.getErrorString(e));
	}

	/**
	 * Tags the log line with the source's simple class name; a Class object gives its own name.
	 */
	public static void error(Object source, String msg) {
		Log.e(getClassName(source), String.valueOf(msg));
	}

	public static String getClassName(Object obj) {
		if (obj == null) {
			return "null";
		}
		if (obj instanceof Class) {
			return ((Class<?>) obj).getSimpleName();
		}
		return obj.getClass().getSimpleName();
	}

	public static String appName() {
		AppMain app = AppMain.getApp();
		// loadLabel gives a CharSequence, so String.valueOf turns it into text.
		return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
	}

	public static int appVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String appVersionName() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Any failure, such as the package not being found, is logged and becomes null, which the two
	 * callers turn into 0 and "".
	 */
	private static PackageInfo packageInfo() {
		try {
			AppMain app = AppMain.getApp();
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (Throwable e) {
			print(e);
		}
		return null;
	}

	/**
	 * True when running in the ":share" sub-process.
	 */
	public static boolean currentProcessIsShareProcess() {
		AppMain app = AppMain.getApp();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing service or process list falls through to false.
		List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
		if (infos != null) {
			int pid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				// Only the entry whose pid matches this process counts, and whether its name ends
				// in ":share" decides the answer.
				if (info.pid == pid && info.processName != null) {
					return info.processName.endsWith(":share");
				}
			}
		}
		return false;
	}

	/**
	 * A readable size, "0B" for nothing.
	 */
	public static String getStringSize(long bytes) {
		// Thresholds are powers of 1024; for example 5 gives "5B" and 1536 gives "1.50KB".
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			// Locale.US keeps a dot as the decimal separator whatever the device locale.
			return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
		}
		if (bytes < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
	}

	/**
	 * The stored debug proxy, or null when no host is set.
	 */
	public static HttpHost getDebugProxyHttpHost() {
		// An unset host reads back as "", so a proxy is returned only once a non-empty host has
		// been saved; an unset port reads as 0.
		String host = AppCoreInfo.getCoreDB().getStrValue(DEBUG_TYPE, "host");
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		return new HttpHost(host, AppCoreInfo.getCoreDB().getIntValue(DEBUG_TYPE, "port"));
	}

	public static void setDebugProxyHttpHost(String host, int port) {
		// A null host is stored as "", which getDebugProxyHttpHost treats as no proxy.
		AppCoreInfo.getCoreDB().setStrValue(DEBUG_TYPE, "host", host == null ? "" : host);
		AppCoreInfo.getCoreDB().setIntValue(DEBUG_TYPE, "port", port);
	}

	public static boolean getDebugProxyEnable() {
		return AppCoreInfo.getCoreDB().getIntValue(DEBUG_TYPE, "enable") != 0;
	}

	public static void setDebugProxyEnable(boolean enable) {
		// Stored as 1 or 0 in the integer store; any non-zero value reads back as enabled.
		AppCoreInfo.getCoreDB().setIntValue(DEBUG_TYPE, "enable", enable ? 1 : 0);
	}
}
