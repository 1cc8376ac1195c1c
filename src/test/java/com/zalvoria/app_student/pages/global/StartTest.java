/*
 * Checks app start-up: the application object and its global settings, the guide on the first
 * launch and the home after it, a logged-in parent going to the garden home, paging through the
 * guide, switching home tabs and the two-press exit. Each test starts the app with app.launch and
 * takes the activity that launch started with app.openStarted. A launch after the guide has been
 * shown goes straight to a home shell. shown and goButton read which tab fragment or guide page is
 * visible.
 */
package com.zalvoria.app_student.pages.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.index.IndexHomeFragment;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.app_student.pages.kindergarten.index.GartenIndexHomeFragment;
import com.zalvoria.app_student.pages.mine.MineHomeFragment;
import com.zalvoria.app_student.pages.square.SquareHomeFragment;
import com.zalvoria.app_student.pages.user.UserLoginActivity;
import com.zalvoria.app_student.util.AppMainForKwb;
import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.setting.ListViewDefaultCellProvider;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.util.AppMainForBoth;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void startOpensTheGuideOnTheFirstRunAndTheHomeAfterIt() {
		// The application Robolectric built is the one the test support hands out, and it is the
		// Kwb subclass that sets up the request domain, cell provider and login class checked
		// below.
		assertSame(AppMain.getApp(), AppTestSupport.app());
		assertTrue(AppMain.getApp() instanceof AppMainForKwb);
		assertEquals("api.studentapp.example", LocalSettings.getRequestDomain());
		assertTrue(DataListCellCenter.getDefaultCellProvider() instanceof ListViewDefaultCellProvider);
		// The media service appears some time after start, so it is waited for rather than
		// asserted at once.
		AppTestSupport.waitFor("media service", () -> AppMainForBoth.mediaService != null);
		// the start's trace hands the version check the app's current version
		AppTestSupport.waitFor("the start's trace", () -> AppCoreInfo.getCoreDB().getItemsCache("CORE_APP_UPGRADE", "LastAppVersionCheckResult") != null);
		// The version the start sent to the check is read back from the cached result's appVersion
		// item.
		assertEquals("2.2.8", AppCoreInfo.getCoreDB().getItemsCache("CORE_APP_UPGRADE", "LastAppVersionCheckResult")
				.detailinfo.getDataItem("appVersion").getString("versionName"));

		// On the first run, the launched activity finishes at once after starting the guide.
		assertTrue(app.launch().isFinishing());
		assertSame(UserLoginActivity.class, UserLoginRegisterEvents.LoginActivityClass);
		app.openStarted(GuideActivity.class);

		// The second launch goes to the plain home, because the guide was already shown and no one
		// is logged in.
		app.launch();
		app.openStarted(AppHomeActivity.class);
	}

	@Test
	public void welcomeSendsAParentWithAKindergartenToTheGardenHome() {
		// With the parent logged in before launch, the same two launches end in the garden home
		// with the kindergarten index tab shown.
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		GardenHomeActivity home = app.openStarted(GardenHomeActivity.class);
		assertTrue(shown(home) instanceof GartenIndexHomeFragment);
	}

	@Test
	public void swipeThroughTheGuideToItsLastPageAndGoOn() {
		app.launch();
		GuideActivity guide = app.openStarted(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The guide has three pages.
		assertEquals(3, pager.getAdapter().getCount());

		pager.setCurrentItem(1);
		// Only the last page shows the go button, so page 1 yields null.
		assertNull(goButton(pager));
		pager.setCurrentItem(2);
		Button go = goButton(pager);

		// The button finishes the guide and starts the welcome screen. The welcome screen finishes
		// at once and starts the home.
		go.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(app.openStarted(AppWelcomeActivity.class).isFinishing());
		app.openStarted(AppHomeActivity.class);
	}

	@Test
	public void switchTheHomeTabs() {
		AppHomeActivity home = openHome();
		assertTrue(shown(home) instanceof IndexHomeFragment);

		Button square = (Button) home.findViewById(R.id.app_home_tabhost_square);
		square.performClick();
		// The tapped tab is selected and the home tab is deselected, so only one tab is marked at
		// a time.
		assertTrue(square.isSelected());
		assertFalse(home.findViewById(R.id.app_home_tabhost_home).isSelected());
		assertTrue(shown(home) instanceof SquareHomeFragment);

		home.findViewById(R.id.app_home_tabhost_mine).performClick();
		assertTrue(shown(home) instanceof MineHomeFragment);
		home.findViewById(R.id.app_home_tabhost_home).performClick();
		assertTrue(shown(home) instanceof IndexHomeFragment);
	}

	@Test
	public void backTwiceOnAHomeShellExits() throws Exception {
		AppHomeActivity home = openHome();
		// Resets the remembered time of the last back press, so the first press here counts as the
		// first of a pair.
		AppMainForKwb.resetFirstTimeOfClickBackKey();

		// The first press only shows the exit toast: the activity stays and the process is not
		// killed.
		AppTestSupport.pressBack(home);
		assertEquals(AppTestSupport.app().getString(R.string.common_text_system_exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// The second press comes 100 ms later, and the assertions show that this is soon enough to
		// exit the app and kill the process.
		Thread.sleep(100);
		AppTestSupport.pressBack(home);
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** The second start of the app, the guide having been shown on the first. */
	private AppHomeActivity openHome() {
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		return app.openStarted(AppHomeActivity.class);
	}

	/** The guide's button to go on, where a page shows it. */
	private static Button goButton(ViewPager pager) {
		// Only the pager's laid-out children are scanned, not every adapter page, and the first
		// child with a visible btnToLogin wins; null when none shows it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btnToLogin);
			if (button.getVisibility() == View.VISIBLE) {
				return (Button) button;
			}
		}
		return null;
	}

	/** The tab fragment the shell shows. */
	private static Fragment shown(FragmentActivity shell) {
		// Looks at the tags FragmentsUtil:0 to 3 and fails if more than one fragment or none is
		// visible, so the result is the single shown tab.
		Fragment shown = null;
		for (int i = 0; i < 4; i++) {
			Fragment f = shell.getSupportFragmentManager().findFragmentByTag("FragmentsUtil:" + i);
			if (f != null && !f.isHidden()) {
				assertTrue(shown == null);
				shown = f;
			}
		}
		assertNotNull(shown);
		return shown;
	}
}
