/*
 * Exposes the course filter popup under a common name, adding only a factory method.
 */
package com.zalvoria.libsv2.page.common;

import android.content.Context;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv2.page.course.CourseFilterPopupWindow;

/**
 * The course filter popup under its shared name.
 */
public class CommonFilterPopupWindow extends CourseFilterPopupWindow {

	public CommonFilterPopupWindow(Context context) {
		super(context);
	}

	/**
	 * Built on the application context, so creating one needs no activity.
	 */
	public static CommonFilterPopupWindow build() {
		return new CommonFilterPopupWindow(AppMain.getApp());
	}
}
