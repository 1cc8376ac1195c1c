/*
 * A Robolectric test covers logging out. A logged-in parent with a school opens settings from the
 * Mine tab and confirms logout, and the settings screen finishes with LOGOUT_RESULT_CODE. That
 * result is then fed back to the garden home, which finishes and opens the login screen with the
 * phone kept and the password cleared.
 */
package com.zalvoria.app_student.pages.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.GuideActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void logsOutFromTheSettingsBackToTheLoginScreen() {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		// Two launches are needed: the first opens the guide and the second the garden home.
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		GardenHomeActivity home = app.openStarted(GardenHomeActivity.class);
		home.findViewById(R.id.garden_home_tabhost_log).performClick();
		AccountScreens.tapRow((DataListView) home.findViewById(R.id.mine_list_view1), "settings");
		// The steps of AccountScreens.openSettings are written out here because the request intent
		// is needed later for receiveResult.
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		MineSettingsActivity settings = app.start(MineSettingsActivity.class, request);

		settings.findViewById(R.id.settings_btn_logout).performClick();
		assertEquals("你确定要注销吗？", app.answerDialog());
		assertTrue(settings.isFinishing());
		assertEquals(MineSettingsActivity.LOGOUT_RESULT_CODE, shadowOf(settings).getResultCode());
		assertFalse(UserInfo.hasLogined());

		// The result is handed back to the home by hand with the original request, just as the
		// finished settings screen returns it.
		shadowOf(home).receiveResult(request, MineSettingsActivity.LOGOUT_RESULT_CODE, null);
		assertTrue(home.isFinishing());
		UserLoginActivity login = app.openStarted(UserLoginActivity.class);
		assertEquals(AppTestSupport.PARENT, ((TextView) login.findViewById(R.id.login_page_account_edittext)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.login_page_password_edittext)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.login_error_tips_text).getVisibility());
	}
}
