/*
 * A FormPopupPicker for the camera choice on the class circle home page. build creates one on the
 * application context from AppMain.getApp() rather than on an activity.
 */
package com.zalvoria.libsv2.page.classcircle.view;

import android.content.Context;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv2.form.FormPopupPicker;

/**
 * 班级圈首页拍摄选择弹窗：小视频 / 照片
 */
public class ClassCircleHomeCameraPop extends FormPopupPicker {

	public static ClassCircleHomeCameraPop build() {
		return new ClassCircleHomeCameraPop(AppMain.getApp());
	}

	public ClassCircleHomeCameraPop(Context context) {
		super(context);
	}
}
