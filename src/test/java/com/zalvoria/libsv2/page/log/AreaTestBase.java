package com.zalvoria.libsv2.page.log;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;

import com.zalvoria.app_student.pages.global.GuideActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.StandInApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The recipes, videos and growth log screens against the stand-in server: a seed user logged in,
 * the app started and its kindergarten home's entry tapped, clicks as the user clicks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AreaTestBase {

	public static final String PARENT = AppTestSupport.PARENT;
	public static final String PARENT2 = AppTestSupport.PARENT2;
	public static final String TEACHER = AppTestSupport.TEACHER;

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	protected StandInServer mServer;

	@Before
	public void server() {
		// The rule has already started the server when @Before runs, because JUnit rules wrap
		// @Before methods.
		mServer = app.server();
	}

	protected static void login(String phone) {
		StandInApp.login(phone, AppTestSupport.PASSWORD);
	}

	protected static void waitFor(String what, StandInApp.Condition condition) {
		StandInApp.waitUntil(what, condition);
	}

	/**
	 * Starts the app (welcome, guide on the first run, welcome again) as the logged-in user, whose
	 * kindergarten home opens, taps the home's entry of that title and opens the screen it starts.
	 */
	protected <T extends Activity> T openFromKindergartenHome(String title, Class<T> expected) {
		// The order matters. The first launch ends on the guide on a first run, and only the
		// second launch, as the logged-in user, reaches the kindergarten home.
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		GardenHomeActivity garden = app.openStarted(GardenHomeActivity.class);
		DataGridView entries = (DataGridView) garden.findViewById(com.zalvoria.app_student.R.id.homepage_gridview);
		// The entries come from the server. entry returns -1 until the titled one has loaded.
		waitFor("the kindergarten home's " + title, () -> entry(entries, title) >= 0);
		tapRow(entries, entry(entries, title));
		return app.openStarted(expected);
	}

	/**
	 * Gives the index of the first entry with this title, or -1 if there is none.
	 */
	private static int entry(DataGridView entries, String title) {
		for (int i = 0; i < entries.getDataCount(); i++) {
			if (title.equals(entries.getDataItem(i).getString("title"))) {
				return i;
			}
		}
		return -1;
	}

	/** A screen that starts one of these screens where the student app has no entry for it. */
	protected static Activity caller() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The root view of the popup window shown last. */
	protected static View topPopup() {
		// Root names are in the order the windows were added, so the last one is the newest popup.
		// With no window at all, the index -1 throws.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		return windows.getRootView(names[names.length - 1]);
	}

	/** Taps the row of a list or grid as the user does. */
	protected static void tapRow(AdapterView<?> list, int position) {
		// A null convertView gives a freshly built row. The position doubles as the id, and idling
		// runs whatever the click posts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
