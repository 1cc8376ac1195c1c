/*
 * Robolectric tests cover registration from the login screen. A phone gets a code from the test
 * server, and the form is refused without that code. With it, the user is registered, logged in
 * and taken to the app home. A second test covers sending with no phone and with a phone that is
 * already registered. setUp opens the register screen for each test, and type fills in one of its
 * fields.
 */
package com.zalvoria.app_student.pages.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

	private static final String PHONE = "13900000011";

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private UserRegisterActivity mScreen;

	@Before
	public void setUp() {
		UserLoginActivity login = AccountScreens.openLogin(app);
		login.findViewById(R.id.login_page_register_text).performClick();
		// The login screen finishes as the register screen opens.
		assertTrue(login.isFinishing());
		mScreen = app.openStarted(UserRegisterActivity.class);
	}

	private void type(int id, String text) {
		((EditText) mScreen.findViewById(id)).setText(text);
	}

	@Test
	public void registersWithTheServersCodeAndLandsOnTheHome() {
		type(R.id.register_phone_edittext, PHONE);
		Button send = (Button) mScreen.findViewById(R.id.register_send_sms_code);
		send.performClick();
		// After sending, the button is disabled and counts down from 60 seconds, so the first
		// label read shows 60.
		AppTestSupport.waitFor("the code", () -> !send.isEnabled());
		assertEquals("重新发送(60)秒", send.getText().toString());
		assertNotNull(app.server().lastCode(PHONE));

		type(R.id.register_password_edittext, "abcdef");
		mScreen.findViewById(R.id.register_next_button).performClick();
		assertEquals("验证码不能为空", ShownTips.last());

		type(R.id.register_identify_edittext, app.server().lastCode(PHONE));
		mScreen.findViewById(R.id.register_next_button).performClick();
		AppTestSupport.waitFor("the registration", mScreen::isFinishing);
		app.openStarted(AppHomeActivity.class);
		assertEquals("注册成功", ShownTips.last());
		assertTrue(UserInfo.hasLogined());
		assertEquals(PHONE, UserInfo.getUsername());
		// The new password also works through the login API.
		assertFalse(ApiUser.login(PHONE, "abcdef").hasError);
	}

	@Test
	public void sendsNoCodeWithoutAPhoneAndShowsTheServersRefusal() {
		Button send = (Button) mScreen.findViewById(R.id.register_send_sms_code);
		send.performClick();
		assertEquals("手机号码不能为空", ShownTips.last());

		// A registered phone is refused by the server and the button stays usable.
		type(R.id.register_phone_edittext, AppTestSupport.PARENT);
		// PARENT is already registered, so the server refuses and the button stays enabled.
		send.performClick();
		AppTestSupport.waitFor("the refusal", () -> "该手机号已注册，请直接登录".equals(ShownTips.last()));
		assertTrue(send.isEnabled());
	}
}
