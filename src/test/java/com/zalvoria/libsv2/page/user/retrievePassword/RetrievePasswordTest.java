/*
 * Runs the library's retrieve-password flow from the "forgot password" link on its login screen,
 * against the server of the AppTestSupport rule. setUp stores the seed account's phone, opens the
 * login screen directly, taps the link, and waits for step 1's image code to load. One test goes
 * through image code, SMS code and a new password, then logs in with it. The other checks the
 * empty-code tip and the alert that repeats the server's refusal. Field changes reach the steps
 * through the main looper, so every typed value is followed by draining it.
 */
package com.zalvoria.libsv2.page.user.retrievePassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.user.UserLoginActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** libsv2's retrieve-password steps, from "忘记密码" on its own login screen. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

	/**
	 * A seed account; its number 13800000002 is shown masked on step 2 as 138****0002, keeping the
	 * first three and last four digits.
	 */
	private static final String PHONE = AppTestSupport.PARENT2;

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private RetrievePasswordActivity mScreen;
	private View mStep1;

	@Before
	public void setUp() {
		UserLoginRegisterEvents.AfterLoginActivityClass = null;
		// Storing the phone with an empty password makes step 1 start with this number filled in,
		// as checked first in the full-flow test.
		UserInfo.saveUserPass(PHONE, "");
		// The course list cell opens libsv2's login after asking (see UserRegisterStepsTest).
		Activity courses = app.start(Activity.class, null);
		// Unlike showRequiredLogin in the register test, this starts the login screen with no
		// dialog first.
		UserLoginActivity.showLoginActivity(courses);
		UserLoginActivity login = app.openStarted(UserLoginActivity.class);
		login.findViewById(R.id.login_page_forget_password_text).performClick();
		assertTrue(login.isFinishing());
		mScreen = app.openStarted(RetrievePasswordActivity.class);
		mStep1 = mScreen.findViewById(R.id.retrieve_password_step1);
		// Typing the image code only makes sense once the image view is enabled, after the image
		// has come from the server.
		AppTestSupport.waitFor("the image code", () -> mStep1.findViewById(R.id.retrieve_password_verify_image).isEnabled());
	}

	/**
	 * Drains the main looper after each change; without that, the enabled state checked right
	 * after typing would still be the old one.
	 */
	private void type(View step, int id, String text) {
		((EditText) step.findViewById(id)).setText(text);
		// The fields tell the step through its handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resetsThePasswordInThreeStepsThenLogsIn() {
		assertEquals(PHONE, ((EditText) mStep1.findViewById(R.id.retrieve_password_phone)).getText().toString());
		// The server's last image code is the correct answer for the image step 1 just loaded.
		type(mStep1, R.id.retrieve_password_img_verify_code, app.server().lastImageCode());
		assertTrue(mStep1.findViewById(R.id.retrieve_password_next_button).isEnabled());
		mStep1.findViewById(R.id.retrieve_password_next_button).performClick();
		View step2 = mScreen.findViewById(R.id.retrieve_password_step2);
		AppTestSupport.waitFor("step 2", () -> step2.getVisibility() == View.VISIBLE);
		assertEquals("138****0002", ((TextView) step2.findViewById(R.id.retrieve_password_phone_second)).getText().toString());

		step2.findViewById(R.id.retrieve_password_send_sms_code).performClick();
		// The SMS code exists on the server only after the send, so the test waits for the sent
		// tip before reading it.
		AppTestSupport.waitFor("the code", () -> "验证码已发送".equals(ShownTips.last()));
		type(step2, R.id.retrieve_password_sms_code, app.server().lastCode(PHONE));
		step2.findViewById(R.id.retrieve_password_next_button).performClick();
		View step3 = mScreen.findViewById(R.id.retrieve_password_step3);
		AppTestSupport.waitFor("step 3", () -> step3.getVisibility() == View.VISIBLE);

		type(step3, R.id.retrieve_password_set_password, "654321");
		type(step3, R.id.retrieve_password_set_password_again, "654322");
		step3.findViewById(R.id.retrieve_password_next_button).performClick();
		// A mismatched second password shows a tip and keeps step 3 open.
		assertEquals("两次密码输入不一致", ShownTips.last());
		type(step3, R.id.retrieve_password_set_password_again, "654321");
		step3.findViewById(R.id.retrieve_password_next_button).performClick();
		// The screen finishes after the server accepts the reset, and the success tip is the last
		// one shown.
		AppTestSupport.waitFor("the reset", mScreen::isFinishing);
		assertEquals("密码重置成功", ShownTips.last());

		// The reset leads back to the login screen; logging in with 654321 proves the server holds
		// the new password.
		UserLoginActivity login = app.openStarted(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.login_page_account_edittext)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_page_password_edittext)).setText("654321");
		login.findViewById(R.id.login_page_login_button).performClick();
		AppTestSupport.waitFor("the login", login::isFinishing);
		assertTrue(UserInfo.hasLogined());
	}

	@Test
	public void theFirstStepNeedsTheImageCodeAndShowsTheServersRefusal() {
		// With no image code, the button refuses at once with a tip, before any request.
		mStep1.findViewById(R.id.retrieve_password_next_button).performClick();
		assertEquals("验证码不能为空", ShownTips.last());

		// Prefixing "x" makes the code wrong whatever it is, so the server refuses it.
		type(mStep1, R.id.retrieve_password_img_verify_code, "x" + app.server().lastImageCode());
		mStep1.findViewById(R.id.retrieve_password_next_button).performClick();
		BaseDialogActivity alert = app.openStarted(BaseDialogActivity.class);
		// The refusal arrives as a BaseDialogActivity alert whose content is the server's message,
		// while step 1 stays visible and the screen open.
		assertEquals("图形验证码错误", ((TextView) alert.findViewById(com.zalvoria.libsv1.R.id.base_dialog_activity_content)).getText().toString());
		assertEquals(View.VISIBLE, mStep1.getVisibility());
		assertFalse(mScreen.isFinishing());
	}
}
