/*
 * Robolectric tests cover logging in, each reaching the login screen through
 * AccountScreens.openLogin. A parent with a school lands on the garden home and stays logged in
 * for the next start, while a user without a school lands on the app home. Refused logins show
 * their reason under the form. Screens that need a login lead a logged-out user to the login
 * screen.
 */
package com.zalvoria.app_student.pages.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void logsInAParentWithASchoolToTheGardenHomeAndStaysLoggedIn() {
		UserLoginActivity login = AccountScreens.openLogin(app);
		AccountScreens.logIn(login, AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		AppTestSupport.waitFor("the login", login::isFinishing);
		app.openStarted(GardenHomeActivity.class);
		assertTrue(UserInfo.hasLogined());
		// The test server gives PARENT's school the id 101.
		assertEquals("101", UserInfo.getSchoolId());

		// The next start finds the login kept: auto-login confirms it and the welcome screen goes
		// to the school's home.
		final Boolean[] autoLogin = {null};
		UserInfo.detectAndAutoLogin(success -> autoLogin[0] = success);
		AppTestSupport.waitFor("the auto-login", () -> autoLogin[0] != null);
		assertTrue(autoLogin[0]);
		app.launch();
		app.openStarted(GardenHomeActivity.class);
	}

	@Test
	public void aUserWithoutASchoolLandsOnTheAppHome() {
		String phone = "13900000021";
		ApiUser.sendRegisterCode(phone);
		// The user is registered through the API with the server's code and has no school.
		assertFalse(ApiUser.registerAccountForHome(phone, "abcdef", app.server().lastCode(phone)).hasError);

		UserLoginActivity login = AccountScreens.openLogin(app);
		AccountScreens.logIn(login, phone, "abcdef");
		AppTestSupport.waitFor("the login", login::isFinishing);
		app.openStarted(AppHomeActivity.class);
		// A missing school is stored as an empty string.
		assertEquals("", UserInfo.getSchoolId());
	}

	@Test
	public void showsWhyALoginIsRefused() {
		UserLoginActivity login = AccountScreens.openLogin(app);
		TextView tips = (TextView) login.findViewById(R.id.login_error_tips_text);
		assertEquals(View.GONE, tips.getVisibility());

		// Empty phone and empty password are checked on the device, so the tip is set at once; an
		// empty phone is reported first.
		AccountScreens.logIn(login, "", AppTestSupport.PASSWORD);
		assertEquals("手机号不能为空！", tips.getText().toString());
		assertEquals(View.VISIBLE, tips.getVisibility());
		AccountScreens.logIn(login, AppTestSupport.PARENT, "");
		assertEquals("密码不能为空！", tips.getText().toString());

		// A wrong password is refused by the server, so the tip is waited on, and the screen stays
		// open while the user stays logged out.
		AccountScreens.logIn(login, AppTestSupport.PARENT, "654321");
		AppTestSupport.waitFor("the server's answer", () -> "密码错误".equals(tips.getText().toString()));
		assertFalse(login.isFinishing());
		assertFalse(UserInfo.hasLogined());
	}

	@Test
	public void screensThatNeedALoginLeadALoggedOutUserToTheLoginScreen() {
		AppHomeActivity home = AccountScreens.openHome(app);

		// libsv2's screens ask first, then open the login screen the welcome screen named.
		UserLoginRegisterEvents.showRequiredLoginActivity(home);
		assertEquals("该功能需要登录才能使用！", app.answerDialog());
		app.openStarted(UserLoginActivity.class);

		// The Mine tab's buttons go straight to it, in place of the home.
		home.findViewById(R.id.app_home_tabhost_mine).performClick();
		home.findViewById(R.id.mine_btn_my_orders).performClick();
		// Here the home itself finishes as the login screen opens.
		assertTrue(home.isFinishing());
		app.openStarted(UserLoginActivity.class);
	}
}
