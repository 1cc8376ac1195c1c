package com.zalvoria.libsv1.device;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppMain;

/**
 * The brightness of the current activity's window, 0 to 255.
 */
public class ScreenBrightnessUtil {

	/**
	 * The window's own brightness when it has one, else the system's.
	 */
	public static int getLightness() {
		Activity activity = AppActivities.getCurrentActivity();
		if (activity != null) {
			float brightness = activity.getWindow().getAttributes().screenBrightness;
			// A negative value means the window follows the system setting. For example, 0.5 gives
			// 128.
			if (brightness >= 0) {
				return Math.round(brightness * 255);
			}
		}
		// 128 is used when the system has no value stored.
		return Settings.System.getInt(AppMain.getApp().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	/**
	 * Kept within 1 to 255, so the screen never goes fully dark.
	 */
	public static void setLightness(int lightness) {
		Activity activity = AppActivities.getCurrentActivity();
		if (activity == null) {
			return;
		}
		// For example, 0 becomes 1 and 300 becomes 255; 128 gives about 0.502.
		int value = Math.max(1, Math.min(255, lightness));
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = value / 255f;
		activity.getWindow().setAttributes(params);
	}
}
