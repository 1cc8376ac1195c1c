package com.zalvoria.app_student.pages.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.app_student.pages.message.ChatAvtivity;
import com.zalvoria.app_student.pages.user.UserLoginActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * The launcher. Tells libsv2 which screens log in and chat, shows the guide on the first run (its
 * last page comes back here), then opens the home for the user's school, as login does.
 */
public class AppWelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any screen opens, so libsv2 can open login and chat from here on.
		UserLoginRegisterEvents.LoginActivityClass = UserLoginActivity.class;
		UserLoginRegisterEvents.ChatActivityClass = ChatAvtivity.class;

		if (!UserInfo.hasUserGuideDisplayed()) {
			// Marked before the guide starts, so the guide runs only once even if it is left
			// early.
			UserInfo.setUserGuideDisplayed();
			startActivity(new Intent(this, GuideActivity.class));
		} else if (TextUtils.isEmpty(UserInfo.getSchoolId())) {
			AppHomeActivity.showHomeActivity(this);
		} else {
			GardenHomeActivity.showGardenHomeActivity(this);
		}
		// The launcher leaves the back stack, so going back from a home does not return here.
		finish();
	}
}
