/*
 * Tests changing the password from the settings screen as the second parent. It covers a
 * successful change, the local input checks and the server's refusal of a wrong old password.
 * setUp opens settings, taps the row keyed modifypassword and keeps the screen that row starts.
 * submit fills all three fields and presses submit.
 */
package com.zalvoria.libsv2.page.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalvoria.app_student.pages.user.AccountScreens;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)

public class ModifyPasswordActivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private ModifyPasswordActivity mScreen;

	@Before
	public void setUp() {
		MineSettingsActivity settings = AccountScreens.openSettings(app, AppTestSupport.PARENT2);
		AccountScreens.tapRow((DataListView) settings.findViewById(R.id.settings_listview1), "modifypassword");
		mScreen = app.openStarted(ModifyPasswordActivity.class);
	}

	private void submit(String old, String next, String confirm) {
		((EditText) mScreen.findViewById(R.id.original_password)).setText(old);
		((EditText) mScreen.findViewById(R.id.new_password)).setText(next);
		((EditText) mScreen.findViewById(R.id.confirm_password)).setText(confirm);
		mScreen.findViewById(R.id.submit).performClick();
	}

	@Test
	public void changesThePasswordAndKeepsTheNewOneForLogin() {
		submit(AppTestSupport.PASSWORD, "654321", "654321");
		AppTestSupport.waitFor("the change", () -> mScreen.isFinishing());

		assertEquals("密码修改成功", ShownTips.last());
		// Success is checked both ways: UserInfo keeps the new password, and the server accepts it
		// while rejecting the old one.
		assertEquals("654321", UserInfo.getPassword());
		assertFalse(MApiUser.login(AppTestSupport.PARENT2, "654321").hasError);
		assertTrue(MApiUser.login(AppTestSupport.PARENT2, AppTestSupport.PASSWORD).hasError);
	}

	@Test
	public void refusesEmptyOrMismatchedEntriesAndAWrongOldPassword() {
		// The local checks are tried in field order: old, new, confirm, then whether new and
		// confirm match, each with its own tip.
		submit("", "654321", "654321");
		assertEquals("请输入你现在的密码！", ShownTips.last());
		submit(AppTestSupport.PASSWORD, "", "654321");
		assertEquals("请输入你的新密码！", ShownTips.last());
		submit(AppTestSupport.PASSWORD, "654321", "");
		assertEquals("请再次输入你的新密码！", ShownTips.last());
		submit(AppTestSupport.PASSWORD, "654321", "654322");
		assertEquals("两次输入的密码不一致！", ShownTips.last());

		// A wrong old password passes the local checks, so only the server's answer is awaited;
		// the screen stays open and the stored password is unchanged.
		submit("111111", "654321", "654321");
		AppTestSupport.waitFor("the server's answer", () -> "原密码错误".equals(ShownTips.last()));
		assertFalse(mScreen.isFinishing());
		assertEquals(AppTestSupport.PASSWORD, UserInfo.getPassword());
	}
}
