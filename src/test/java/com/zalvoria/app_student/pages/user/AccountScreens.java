package com.zalvoria.app_student.pages.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.app_student.pages.global.GuideActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;
import com.zalvoria.testing.AppTestSupport;

/** The ways the account tests reach the app's screens from its start. */
public final class AccountScreens {

	private AccountScreens() {
	}

	/** The second start of the app (the guide shows on the first), logged out: the app's home. */
	public static AppHomeActivity openHome(AppTestSupport app) {
		// The first launch shows the guide. Opening it and launching again is what reaches the
		// home, so both launches must stay here.
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		return app.openStarted(AppHomeActivity.class);
	}

	/** The Mine tab's header needs a login: tapped while logged out, it opens the login screen. */
	public static UserLoginActivity openLogin(AppTestSupport app) {
		AppHomeActivity home = openHome(app);
		// The header button sits on the Mine tab, so the tab is selected before the button is
		// tapped.
		home.findViewById(R.id.app_home_tabhost_mine).performClick();
		home.findViewById(R.id.mine_btn_user_info).performClick();
		return app.openStarted(UserLoginActivity.class);
	}

	/**
	 * Fills both fields and taps login without waiting for any answer. Callers wait for the screen
	 * to finish, or for a tip. Empty strings are typed as they are.
	 */
	public static void logIn(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_page_account_edittext)).setText(phone);
		((EditText) login.findViewById(R.id.login_page_password_edittext)).setText(password);
		login.findViewById(R.id.login_page_login_button).performClick();
	}

	/** A parent with a school logged in, on the second start: the settings from the Mine tab. */
	public static MineSettingsActivity openSettings(AppTestSupport app, String phone) {
		// The login comes before the launches, so the second start finds it kept and opens the
		// garden home instead of the app home.
		app.login(phone, AppTestSupport.PASSWORD);
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		GardenHomeActivity home = app.openStarted(GardenHomeActivity.class);
		home.findViewById(R.id.garden_home_tabhost_log).performClick();
		tapRow((DataListView) home.findViewById(R.id.mine_list_view1), "settings");
		// The row starts settings for a result. Starting it from that same intent lets a result be
		// fed back to the home.
		return app.start(MineSettingsActivity.class, shadowOf(home).getNextStartedActivityForResult().intent);
	}

	/** Taps the row of a list whose data carries the flag. */
	public static void tapRow(DataListView list, String flag) {
		// Rows exist only once the list's data has arrived, so there would be no child to click
		// before then.
		AppTestSupport.waitFor("the list", () -> list.getChildCount() > 0);
		for (int i = 0; i < list.getDataCount(); i++) {
			if (list.getDataItem(i).getBool(flag)) {
				// Header views come first in the list's positions. The view and position are
				// shifted by their count, while the id stays the data index i.
				list.performItemClick(list.getChildAt(i + list.getHeaderViewsCount()), i + list.getHeaderViewsCount(), i);
				return;
			}
		}
		// A flag that no row carries fails the test instead of passing without a tap.
		throw new AssertionError("no row " + flag);
	}
}
