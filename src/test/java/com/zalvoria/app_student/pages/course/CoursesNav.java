package com.zalvoria.app_student.pages.course;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.app_student.pages.global.GuideActivity;
import com.zalvoria.app_student.pages.index.IndexHomeFragment;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.testing.AppTestSupport;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/**
 * How the course and order tests get from the app's start to their screens.
 */
public final class CoursesNav {

	private CoursesNav() {
	}

	/** The device stands at Lujiazui, next to the seed's 陆家嘴 district, for the test's length. */
	public static TestRule atLujiazui() {
		// The stubs read the location from a system property. It is cleared after each test so it
		// cannot carry over into a later test in the same JVM.
		return new ExternalResource() {
			@Override
			protected void before() {
				System.setProperty("stubs.location", "31.2453,121.5065");
			}

			@Override
			protected void after() {
				System.clearProperty("stubs.location");
			}
		};
	}

	/** Starts the app logged out (the guide on the first run, then the home) and waits for the home page. */
	public static AppHomeActivity openHome(AppTestSupport app) {
		// A fresh install shows the guide on the first launch and reaches the home only on the
		// second, so both launches are needed.
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		AppHomeActivity home = app.openStarted(AppHomeActivity.class);
		waitForHomePage(home);
		return home;
	}

	/** Logs a parent in, starts the app and opens the kindergarten home's general home tab. */
	public static GardenHomeActivity openHomeAsParent(AppTestSupport app) {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		GardenHomeActivity home = startLoggedIn(app);
		// The kindergarten home opens on its own tab. The activities tab is the one that holds the
		// general home page.
		click(home, R.id.garden_home_tabhost_activities);
		waitForHomePage(home);
		return home;
	}

	/** Starts the app for the parent who is logged in: the guide on the first run, then the kindergarten home. */
	public static GardenHomeActivity startLoggedIn(AppTestSupport app) {
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		return app.openStarted(GardenHomeActivity.class);
	}

	private static void waitForHomePage(final Activity home) {
		// The wait is met only once the fragment exists, the recommendations have loaded and the
		// title names the district at the stubbed location. It needs atLujiazui in place; without
		// it the title check is never met.
		AppTestSupport.waitFor("the home page", () -> page(home) != null
				&& ((DataGridView) page(home).findViewById(R.id.homepage_recommend_gridview)).getDataCount() > 0
				&& "陆家嘴".equals(text(page(home), R.id.base_top_title_main_title)));
	}

	/** The general home page (IndexHomeFragment's view) in a home shell, which holds other tabs' pages too. */
	public static View page(Activity home) {
		// The tab fragments are tagged "FragmentsUtil:0" to "FragmentsUtil:3". Null means the page
		// does not exist yet, and the wait above allows for that.
		for (int i = 0; i < 4; i++) {
			Fragment fragment = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("FragmentsUtil:" + i);
			if (fragment instanceof IndexHomeFragment) {
				return fragment.getView();
			}
		}
		return null;
	}

	/** From the home page, taps the category 艺术 and waits for its courses around 陆家嘴. */
	public static CourseListActivity openArtCourses(AppTestSupport app, Activity home) {
		((DataGridView) page(home).findViewById(R.id.homepage_gridview)).performItemClick(null, 0, 0);
		// Position 0 of the categories is 艺术, as HomePageTest asserts.
		CourseListActivity list = app.openStarted(CourseListActivity.class);
		waitForRows(list);
		return list;
	}

	public static DataListView rows(CourseListActivity list) {
		return (DataListView) list.findViewById(R.id.search_result_datalist);
	}

	public static void waitForRows(CourseListActivity list) {
		final DataListView rows = rows(list);
		// Rows arrive after the screen opens, so this returns only once at least one course has
		// loaded.
		AppTestSupport.waitFor("the courses", () -> rows.getDataCount() > 0);
	}

	/** Logged in as a parent, from the home page's category 艺术 to the detail of its first course. */
	public static CourseDetailActivity openFirstArtCourse(AppTestSupport app) {
		CourseListActivity list = openArtCourses(app, openHomeAsParent(app));
		rows(list).performItemClick(null, 0, 0);
		final CourseDetailActivity detail = app.openStarted(CourseDetailActivity.class);
		AppTestSupport.waitFor("the course", () -> detail.findViewById(R.id.detail_page_content).getVisibility() == View.VISIBLE);
		return detail;
	}
}
