/*
 * Static hooks through which shared UI code opens the app's login, post-login and chat screens.
 * The host app assigns the three Class fields, and each method does nothing while its field is
 * null.
 */
package com.zalvoria.libsv2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zalvoria.libsv1.misc.Tips;

public class UserLoginRegisterEvents {
	public static Class<?> LoginActivityClass = null;
	public static Class<?> AfterLoginActivityClass = null;
	public static Class<?> ChatActivityClass = null;

	public static void showAfterLoginActivity(Activity activity) {
		if (null == AfterLoginActivityClass) {
			return;
		}
		Intent intent = new Intent();
		// CLEAR_TOP: if an instance is already in the task, the activities above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(activity, AfterLoginActivityClass);
		activity.startActivity(intent);
	}

	public static void showRequiredLoginActivity(final Activity activity) {
		if (null == LoginActivityClass) {
			return;
		}
		// The login screen opens only when the user presses the alert's button.
		Tips.showAlert(activity, "该功能需要登录才能使用！", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(activity, UserLoginRegisterEvents.LoginActivityClass);
				activity.startActivity(intent);
			}
		});
	}

	public static void showChatActivity(Activity activity, String objectId, String objectName, boolean isgroup) {
		if (null == ChatActivityClass) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, ChatActivityClass);

		// The conversation id, its name and the group flag are passed under these keys.
		Bundle bundle = new Bundle();
		bundle.putString("objectId", objectId);
		bundle.putString("objectName", objectName);
		bundle.putBoolean("isgroup", isgroup);
		intent.putExtras(bundle);

		activity.startActivity(intent);
	}
}
