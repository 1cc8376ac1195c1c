/*
 * Opens screens from other app modules by loading their activity classes by name with
 * Class.forName, so no compile-time reference to those classes is needed. Each show method builds
 * an explicit Intent, adds any arguments as extras and starts it from the given activity. When the
 * class is absent from the running app, the stack trace is printed and nothing starts. The chat
 * screen is the teacher variant when the product name is "appteacher" and the student variant
 * otherwise. getChatActivity returns that class, or null if loading fails.
 */
package com.zalvoria.libsv2.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvoria.libsv1.settings.LocalSettings;

public class LocalSchemeActivityUtil {
	public static void showClassCirleActivitiesManageActivity(Activity act)
	{
		Class<?> onwClass;
		try {
			// Apps without the teacher pages throw ClassNotFoundException here, so nothing after
			// this runs.
			onwClass = Class.forName("com.zalvoria.app_teacher.pages.kindergarten.classcircle.ClassCircleActivitiesManageListActivity");
			Intent intent = new Intent();
			intent.setClass(act, onwClass);
			
			act.startActivity(intent);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void showClassAskForLeaveManageActivity(Activity act)
	{
		Class<?> onwClass;
		try {
			onwClass = Class.forName("com.zalvoria.app_teacher.pages.kindergarten.classcircle.ClassCircleAskForLeaveManageListActivity");
			Intent intent = new Intent();
			intent.setClass(act, onwClass);
			
			act.startActivity(intent);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	public static void showGivePowerActivity(Activity act, String classId)
	{
		Class<?> onwClass;
		try {
			onwClass = Class.forName("com.zalvoria.app_teacher.pages.kindergarten.classcircle.ClassCircleGivePowerManagerListActivity");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Passed to the target under the key classId; a null id is stored as null.
			bundle.putString("classId", classId);
			intent.putExtras(bundle);
			intent.setClass(act, onwClass);
			
			act.startActivity(intent);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	public static void showNewAskLeaveActivity(Activity act)
	{
		Class<?> onwClass;
		try {
			// Loads from the student module, unlike most targets here.
			onwClass = Class.forName("com.zalvoria.app_student.pages.kindergarten.leave.NewAskLeaveActivity");
			Intent intent = new Intent();
			intent.setClass(act, onwClass);
			
			act.startActivity(intent);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	public static void showClassCirleNotificationListActivity(Activity act)
	{
		Class<?> onwClass;
		try {
			onwClass = Class.forName("com.zalvoria.app_teacher.pages.kindergarten.classcircle.ClassCircleNotificationListActivity");
			Intent intent = new Intent();
			intent.setClass(act, onwClass);
			
			act.startActivity(intent);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	public static void showClassCirleCoursewareSearchListActivity(Activity act)
	{
		Class<?> onwClass;
		try {
			onwClass = Class.forName("com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareSearchActivity");
			Intent intent = new Intent();
			intent.setClass(act, onwClass);
			
			act.startActivity(intent);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	public static void showClassCirleCoursewareDetailActivity(Activity act, String id, Boolean isFromClasscircle)
	{
		Class<?> onwClass;
		try {
			onwClass = Class.forName("com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareDetailsActivity");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("coursewareId", id);
			// putBoolean unboxes the Boolean, so a null argument throws NullPointerException,
			// which this catch does not handle.
			bundle.putBoolean("classcircle", isFromClasscircle);
			intent.putExtras(bundle);
			intent.setClass(act, onwClass);
			
			act.startActivity(intent);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}		
	
	
	public static void showChatActivity(Activity act, String objectId, String objectName, boolean isgroup)
	{
		Class<?> onwClass;
		try {
			// Any other product name, including null, selects the student chat class.
			if("appteacher".equals(LocalSettings.getProductName()))
				onwClass = Class.forName("com.zalvoria.app_teacher.pages.message.ChatAvtivity");
			else
				onwClass = Class.forName("com.zalvoria.app_student.pages.message.ChatAvtivity");
			
			Intent intent = new Intent();
			
			Bundle bundle = new Bundle();
			bundle.putString("objectId",objectId);
			bundle.putString("objectName",objectName);
			bundle.putBoolean("isgroup",isgroup);
			intent.putExtras(bundle);
			
			intent.setClass(act, onwClass);
			act.startActivity(intent);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static Class<?> getChatActivity()
	{
		// Stays null if lookup fails, which the caller receives as the result.
		Class<?> onwClass = null;
		try {
			if("appteacher".equals(LocalSettings.getProductName()))
				onwClass = Class.forName("com.zalvoria.app_teacher.pages.message.ChatAvtivity");
			else
				onwClass = Class.forName("com.zalvoria.app_student.pages.message.ChatAvtivity");

		} catch (Exception e) {
			// Catches every Exception, not only ClassNotFoundException, so failures surface only
			// as a printed trace and a null return.
			e.printStackTrace();
		}

		return onwClass;
	}
	
}
