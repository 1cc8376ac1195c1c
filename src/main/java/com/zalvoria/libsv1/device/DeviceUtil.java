/*
 * Reads screen metrics from the app's display metrics and device identifiers from system settings
 * and services; overloads without a Context use AppMain.getApp(). The identifier readers never
 * return null: a null value becomes "", and any Throwable, such as a missing permission or an
 * absent service, is logged through AppUtil.print and also gives "". getUUID makes a random id
 * once and keeps it in the core DB under "CORE_DEVICE"/"uuid", so later calls and getAppGuid
 * return that same value.
 */
package com.zalvoria.libsv1.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.digest.Md5;

import java.util.UUID;

/**
 * Screen metrics and device identifiers. Identifiers the app may not read come back as "".
 */
public class DeviceUtil {

	public static int dip2px(float dp) {
		return dip2px(AppMain.getApp(), dp);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
		// density 1.5 is 15.0 + 0.5 = 15.5, which gives 15, and 1dp at density 2.75 is 3.25, which
		// gives 3.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenPixelsWidth() {
		return getScreenPixelsWidth(AppMain.getApp());
	}

	public static int getScreenPixelsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenPixelsHeight() {
		return AppMain.getApp().getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenScale() {
		return AppMain.getApp().getResources().getDisplayMetrics().density;
	}

	/**
	 * The system version, e.g. "4.4".
	 */
	public static String getOSMainVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * A device id: the MD5 of the Android id.
	 */
	public static String getUDID() {
		// getAndroidID turns a null id into "", so Md5.md5 is always given a non-null string.
		return Md5.md5(getAndroidID());
	}

	/**
	 * A random id made on first use and kept for the install.
	 */
	public static synchronized String getUUID() {
		// The method is synchronized so that two first calls cannot each make and store a
		// different id.
		String uuid = AppCoreInfo.getCoreDB().getStrValue("CORE_DEVICE", "uuid");
		// isEmpty covers both a value that was never stored and an empty one.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			AppCoreInfo.getCoreDB().setStrValue("CORE_DEVICE", "uuid", uuid);
		}
		return uuid;
	}

	/**
	 * The install's id (as getUUID).
	 */
	public static String getAppGuid() {
		return getUUID();
	}

	public static String getAndroidID() {
		String id = Settings.Secure.getString(AppMain.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getMacAddr() {
		try {
			WifiManager wifi = (WifiManager) AppMain.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Throwable e) {
			AppUtil.print(e);
		}
		return "";
	}

	public static String getSubscriberId() {
		try {
			String id = telephony().getSubscriberId();
			return id == null ? "" : id;
		} catch (Throwable e) {
			AppUtil.print(e);
		}
		return "";
	}

	public static String getImeiID() {
		try {
			String id = telephony().getDeviceId();
			return id == null ? "" : id;
		} catch (Throwable e) {
			AppUtil.print(e);
		}
		return "";
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) AppMain.getApp().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Two cores or fewer.
	 */
	public static boolean isLowCpu() {
		// The core count comes from the runtime at each call, so the result is not cached.
		return Runtime.getRuntime().availableProcessors() <= 2;
	}
}
