package com.zalvoria.libsv2.page.morncheck.mycamera.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for the camera preview.
 */
public class DisplayUtil {

	/**
	 * The screen's long side over its short side, e.g. 1920x1080 gives 1.78; camera sizes are
	 * compared with it as width over height.
	 */
	public static float getScreenRate(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Max over min gives the same rate in portrait and landscape.
		float longSide = Math.max(dm.widthPixels, dm.heightPixels);
		float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// A zero-sized display gives 1 instead of Infinity or NaN.
		return shortSide > 0 ? longSide / shortSide : 1f;
	}

	/**
	 * Same as getScreenRate; the class circle camera calls it by this name.
	 */
	public static float get(Context context) {
		return getScreenRate(context);
	}
}
