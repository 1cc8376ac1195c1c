/*
 * Drives the library's own login screen into its registration screen, then walks the three
 * register steps against the in-process server started by the AppTestSupport rule. setUp asks for
 * a required login from a bare activity, confirms the dialog that comes first, and taps the login
 * screen's top-right button, which finishes login and starts UserRegisterActivity. Both tests then
 * work on that screen through its step views. One test follows the whole path to a logged-in
 * account; the other checks the tip each step shows for input it refuses.
 */
package com.zalvoria.libsv2.page.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiUser;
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

/**
 * libsv2's own login and its 3-step register. Only app_student's CourseListCell opens that login
 * (praise while logged out), and no list uses that cell, so the tests start it as the cell does.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterStepsTest {

	private static final String PHONE = "13900000031";

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private UserRegisterActivity mScreen;

	@Before
	public void setUp() {
		// The field is static and outlives a test, so it is cleared first; the flow here runs with
		// it unset.
		UserLoginRegisterEvents.AfterLoginActivityClass = null;
		Activity courses = app.start(Activity.class, null);
		UserLoginActivity.showRequiredLogin(courses);
		// showRequiredLogin starts a dialog before the login screen, so the dialog's OK must be
		// tapped before the login activity is started.
		app.answerDialog();
		UserLoginActivity login = app.openStarted(UserLoginActivity.class);
		login.findViewById(R.id.base_top_right_button).performClick();
		// Leaving for registration finishes the login screen rather than keeping it under the
		// register screen.
		assertTrue(login.isFinishing());
		mScreen = app.openStarted(UserRegisterActivity.class);
	}

	private View step(int id) {
		return mScreen.findViewById(id);
	}

	/**
	 * Setting the text is enough to update the step's submit button, as the enabled checks around
	 * each call show.
	 */
	private void type(View step, int id, String text) {
		((EditText) step.findViewById(id)).setText(text);
	}

	@Test
	public void registersInThreeStepsAndIsLoggedIn() {
		View step1 = step(R.id.user_register_step1);
		// Submit stays disabled until a phone number is typed.
		assertFalse(step1.findViewById(R.id.register_submit).isEnabled());
		type(step1, R.id.register_phone_number, PHONE);
		assertTrue(step1.findViewById(R.id.register_submit).isEnabled());
		step1.findViewById(R.id.register_submit).performClick();
		View step2 = step(R.id.user_register_step2);
		// Step 2 appears only after the server answers, so the main looper is drained until it
		// shows.
		AppTestSupport.waitFor("step 2", () -> step2.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, step1.getVisibility());

		// The code is read from the server's record of what it sent to this phone.
		type(step2, R.id.register_verify_code, app.server().lastCode(PHONE));
		step2.findViewById(R.id.register_submit).performClick();
		View step3 = step(R.id.user_register_step3);
		AppTestSupport.waitFor("step 3", () -> step3.getVisibility() == View.VISIBLE);

		type(step3, R.id.register_password, "abcdef");
		type(step3, R.id.register_password_confirm, "abcdef");
		step3.findViewById(R.id.register_submit).performClick();
		// The screen finishes once the password is accepted.
		AppTestSupport.waitFor("the password", mScreen::isFinishing);
		assertTrue(UserInfo.hasLogined());
		assertEquals(PHONE, UserInfo.getUsername());
		// A fresh login with the new password must succeed, which shows the server stored the
		// account and not just the local state.
		assertFalse(MApiUser.login(PHONE, "abcdef").hasError);
	}

	@Test
	public void eachStepRefusesWhatItCannotSend() {
		View step1 = step(R.id.user_register_step1);
		type(step1, R.id.register_phone_number, PHONE);
		((CheckBox) step1.findViewById(R.id.register_agreement_checkbox)).setChecked(false);
		step1.findViewById(R.id.register_submit).performClick();
		assertEquals("必须同意课外表用户协定后才能进行下一步操作", ShownTips.last());
		((CheckBox) step1.findViewById(R.id.register_agreement_checkbox)).setChecked(true);
		// Two spaces count as no number and give the phone tip.
		type(step1, R.id.register_phone_number, "  ");
		step1.findViewById(R.id.register_submit).performClick();
		assertEquals("请输入手机号码", ShownTips.last());

		// activeStep2 switches the visible step directly, with no server call, so each later step
		// can be checked on its own.
		mScreen.activeStep2();
		View step2 = step(R.id.user_register_step2);
		assertFalse(step2.findViewById(R.id.register_submit).isEnabled());
		// performClick runs the listener even on a disabled view, so the empty-code check behind
		// the button still shows its tip.
		step2.findViewById(R.id.register_submit).performClick();
		assertEquals("请输入短信验证码", ShownTips.last());

		mScreen.activeStep3();
		View step3 = step(R.id.user_register_step3);
		type(step3, R.id.register_password, "abcdef");
		step3.findViewById(R.id.register_submit).performClick();
		assertEquals("请确认密码", ShownTips.last());
		// The trailing space makes the confirmation differ, so the passwords are compared exactly
		// as typed.
		type(step3, R.id.register_password_confirm, "abcdef ");
		step3.findViewById(R.id.register_submit).performClick();
		assertEquals("两次输入密码不一致！", ShownTips.last());
	}
}
