/*
 * Holds a static Activity class to return to once the student record is complete; when it is set,
 * the static method pops the app's activity stack back to that class through AppActivities.
 */
package com.zalvoria.libsv2.page.studentfile;

import android.app.Activity;
import android.content.Intent;

import com.zalvoria.libsv1.app.AppActivities;

public class StudentFileCompletedEvents {
	//完成补充档案事件 后续事件Activity Class引用、用于成功完成档案后回跳入口等
	public static Class<?> AfterCompletedStudentFileActivityClass;
	
	//成功完成档案 回跳入口
	public static void showAfterCompletedStudentFileActivityClass(Activity activity){
		//排出指定Activity后所有Activity
		if (AfterCompletedStudentFileActivityClass != null) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, AfterCompletedStudentFileActivityClass);
			//关加完成档案相关的Activity Java引用
			AppActivities.popToActivity(AfterCompletedStudentFileActivityClass);
		}
	}
}
