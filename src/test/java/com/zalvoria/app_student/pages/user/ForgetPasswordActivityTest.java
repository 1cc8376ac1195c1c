/*
 * A Robolectric test covers the forgotten-password flow, starting from the login screen. It asks
 * the server for a code and is refused while the code field is empty. It then resets the password
 * with the code the server sent and logs in with the new password, reaching the garden home with
 * the new password stored.
 */
package com.zalvoria.app_student.pages.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void resetsTheForgottenPasswordWithTheServersCodeThenLogsInWithTheNewOne() {
		UserLoginActivity login = AccountScreens.openLogin(app);
		login.findViewById(R.id.login_page_forget_password_text).performClick();
		// The login screen finishes as the reset screen starts.
		assertTrue(login.isFinishing());
		ForgetPasswordActivity forget = app.openStarted(ForgetPasswordActivity.class);

		((EditText) forget.findViewById(R.id.forget_password_phone_edittext)).setText(AppTestSupport.PARENT2);
		forget.findViewById(R.id.retrieve_password_send_sms_code).performClick();
		AppTestSupport.waitFor("the code", () -> "验证码已发送".equals(ShownTips.last()));
		((EditText) forget.findViewById(R.id.register_password_edittext)).setText("654321");
		forget.findViewById(R.id.retrieve_password_next_button).performClick();
		assertEquals("验证码不能为空", ShownTips.last());

		((EditText) forget.findViewById(R.id.forget_password_identify_edittext)).setText(app.server().lastCode(AppTestSupport.PARENT2));
		forget.findViewById(R.id.retrieve_password_next_button).performClick();
		AppTestSupport.waitFor("the reset", forget::isFinishing);
		assertEquals("密码修改成功", ShownTips.last());

		login = app.openStarted(UserLoginActivity.class);
		AccountScreens.logIn(login, AppTestSupport.PARENT2, "654321");
		AppTestSupport.waitFor("the login", login::isFinishing);
		app.openStarted(GardenHomeActivity.class);
		assertEquals("654321", UserInfo.getPassword());
	}
}
