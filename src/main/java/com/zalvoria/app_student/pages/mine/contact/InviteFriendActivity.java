package com.zalvoria.app_student.pages.mine.contact;

import android.app.Activity;
import android.content.Intent;

import com.zalvoria.libsv2.page.mine.MineLocalContactsActivity;

/**
 * Inviting friends is the phone-book screen of libsv2: its contacts with an add button each.
 */
public class InviteFriendActivity extends MineLocalContactsActivity {

	public static void showInviteFriendActivity(Activity activity) {
		Intent intent = new Intent();
		// Starts the screen with no extras.
		intent.setClass(activity, InviteFriendActivity.class);
		activity.startActivity(intent);
	}
}
