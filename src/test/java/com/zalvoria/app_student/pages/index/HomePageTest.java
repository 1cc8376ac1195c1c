/*
 * Tests the general home page with the device placed at Lujiazui by CoursesNav.atLujiazui. It
 * checks that the banner, categories and recommended courses load for that place, and that a
 * district picked by hand replaces the title and is saved. It also checks that a recommendation
 * and a banner each open the in-app web page. CoursesNav.openHome returns only after the
 * recommended grid has data and the title reads 陆家嘴, so the page is filled before any read.
 */
package com.zalvoria.app_student.pages.index;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.idle;
import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.course.CoursesNav;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.viewpager.DataViewPager;
import com.zalvoria.libsv2.page.common.BusinessFilterActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	/**
	 * Sets the stubs.location property before each test and clears it afterwards.
	 */
	@Rule
	public final TestRule place = CoursesNav.atLujiazui();

	@Test
	public void homePageForMyLocationAndADistrictPickedByHand() {
		AppHomeActivity home = CoursesNav.openHome(app);
		View page = CoursesNav.page(home);
		DataViewPager ads = (DataViewPager) page.findViewById(R.id.index_homepage_flip);
		assertEquals("新学期课程上线", ads.getDataItem(0).getString("title"));
		// The dot indicator under the banner is shown.
		assertEquals(View.VISIBLE, page.findViewById(R.id.index_homepage_dot).getVisibility());
		DataGridView categories = (DataGridView) page.findViewById(R.id.homepage_gridview);
		// Three categories, the first being 艺术, which CoursesNav.openArtCourses also taps.
		assertEquals(3, categories.getDataCount());
		assertEquals("艺术", categories.getDataItem(0).getString("value"));
		DataGridView recommended = (DataGridView) page.findViewById(R.id.homepage_recommend_gridview);
		assertEquals("少儿创意美术", recommended.getDataItem(0).getString("title"));

		// Tapping the title opens the district picker.
		click(page.findViewById(R.id.base_top_title_main_title));
		BusinessFilterActivity picker = app.openStarted(BusinessFilterActivity.class);
		final DataListView districts = (DataListView) picker.findViewById(R.id.filter_small_type_listview);
		// The picker loads two districts, and the second one, at index 1, is picked.
		AppTestSupport.waitFor("the districts", () -> districts.getDataCount() == 2);
		districts.performItemClick(null, 1, 0);
		ShadowActivity shadowPicker = shadowOf(picker);
		// Robolectric does not pass a finished activity's result back on its own, so the picker's
		// result code and intent are handed to the home by hand.
		shadowOf(home).receiveResult(picker.getIntent(), shadowPicker.getResultCode(), shadowPicker.getResultIntent());
		// Idling lets the home act on the result before the title is read.
		idle();
		assertEquals("张江", text(page, R.id.base_top_title_main_title));
		// The pick is saved: the cached last community now holds the id of the district picked.
		assertEquals("12", new LocationCacheUtil().getLastCommunity().getString("id"));
	}

	@Test
	public void aRecommendationAndABannerOpenInTheAppWebPage() {
		AppHomeActivity home = CoursesNav.openHome(app);
		View page = CoursesNav.page(home);
		((DataGridView) page.findViewById(R.id.homepage_recommend_gridview)).performItemClick(null, 0, 0);
		// The recommendation's intent is read from the application's queue of started activities,
		// with its title and a course URL as extras.
		Intent web = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(ShowWebPageActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("少儿创意美术", web.getStringExtra("title"));
		assertEquals("http://www.app-home.example/course/211", web.getStringExtra("url"));

		// the next frame lays the pager out, which binds its page to the ad
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The banner's page is bound only after the idle above, so its image can now be tapped.
		click(page.findViewById(R.id.index_homepage_flip).findViewById(R.id.course_detail_course_image));
		ShowWebPageActivity banner = app.openStarted(ShowWebPageActivity.class);
		assertEquals("新学期课程上线", banner.getIntent().getStringExtra("title"));
		assertEquals("http://www.app-home.example/?from=ad", banner.getIntent().getStringExtra("url"));
	}
}
