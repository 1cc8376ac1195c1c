package com.zalvoria.libsv2.page.morncheck.mycamera.util;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * Picks picture and preview sizes for the camera and logs what the device supports.
 */
public class CamParaUtil {

	private static final String TAG = "CamParaUtil";
	private static CamParaUtil mCamParaUtil;

	private CamParaUtil() {
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized CamParaUtil getInstance() {
		if (mCamParaUtil == null) {
			mCamParaUtil = new CamParaUtil();
		}
		return mCamParaUtil;
	}

	/**
	 * Preview and picture sizes are chosen by the same rule in getPropSize.
	 */
	public Camera.Size getPropPreviewSize(List<Camera.Size> list, float rate, int minWidth) {
		return getPropSize(list, rate, minWidth);
	}

	public Camera.Size getPropPictureSize(List<Camera.Size> list, float rate, int minWidth) {
		return getPropSize(list, rate, minWidth);
	}

	/**
	 * The size whose width/height is nearest the rate, among those at least minWidth wide (all
	 * of them when none is); on a tie the narrower one. Null only for an empty list.
	 */
	private Camera.Size getPropSize(List<Camera.Size> list, float rate, int minWidth) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		// This first pass decides whether minWidth can be honoured at all; if no size reaches it,
		// every size competes.
		boolean anyWideEnough = false;
		for (Camera.Size s : list) {
			if (s.width >= minWidth) {
				anyWideEnough = true;
			}
		}
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size s : list) {
			if (anyWideEnough && s.width < minWidth) {
				continue;
			}
			// Float division: 1920x1080 gives 1.78, so with rate 1.78 its diff is about 0, while
			// 1280x960 (1.33) differs by 0.44.
			float diff = Math.abs((float) s.width / s.height - rate);
			// On an exact tie the narrower size wins; at equal width the earlier one stays.
			if (best == null || diff < bestDiff || (diff == bestDiff && s.width < best.width)) {
				best = s;
				bestDiff = diff;
			}
		}
		return best;
	}

	public void printSupportPreviewSize(Camera.Parameters params) {
		printSizes("previewSizes", params.getSupportedPreviewSizes());
	}

	public void printSupportPictureSize(Camera.Parameters params) {
		printSizes("pictureSizes", params.getSupportedPictureSizes());
	}

	public void printSupportFocusMode(Camera.Parameters params) {
		Log.i(TAG, "focusModes: " + params.getSupportedFocusModes());
	}

	private void printSizes(String name, List<Camera.Size> list) {
		StringBuilder sb = new StringBuilder(name).append(':');
		// A null list logs just the name.
		if (list != null) {
			for (Camera.Size s : list) {
				sb.append(' ').append(s.width).append('x').append(s.height);
			}
		}
		Log.i(TAG, sb.toString());
	}
}
