/*
 * Builds the address of the weekly education plan page without making any network call. It
 * combines product name, partner, device UUID, app version code and the session's school id with
 * optional filters.
 */
package com.zalvoria.libsv2.api;

import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiPlan {
	
	/**
	 * 教育计划
	 */
	public static String getWeeklyPlan(String classId, String studentId) {
		String param = "";
		// Each filter is appended only when non-empty; for example, classId "c1" with an empty
		// studentId gives param "&classId=c1".
		if (!TextUtils.isEmpty(classId)) {
			param += ("&classId=" + classId);
		}
		if (!TextUtils.isEmpty(studentId)) {
			param += ("&studentId=" + studentId);
		}
		String planUrl = "http://h5.app.example/1/plan/getWeeklyPlanFtl.do?productname=" + LocalSettings.getProductName()+ "&partner=" + AppCoreInfo.getPartner() + "&uuid=" + DeviceUtil.getUUID()
		+ "&version=" + AppUtil.appVersionCode() + "&schoolId="+UserInfo.getSchoolId() + param;
		return planUrl;
	}
}
