/*
 * Robolectric test of the kindergarten home with native graphics on a 360 by 640 dp xhdpi screen,
 * so its views are laid out and drawn and a screenshot can be saved. Before login the setup gives
 * the parent a second child and puts a copy of activity 502 under a new id at the head of the
 * activity rows, which gives the home two banner activities. The test builds the home step by
 * step, checks its news, title, module grid and banner, and follows the banner and a news row. It
 * then switches to the second child and checks that the home loads again with the server data
 * changed meanwhile.
 */
package com.zalvoria.app_student.pages.kindergarten.index;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static com.zalvoria.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.KinderUi;
import com.zalvoria.app_student.pages.kindergarten.activities.ActivitiesDetailActivity;
import com.zalvoria.app_student.pages.kindergarten.activities.NewsDetailActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GardenIndexTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void logInAsAParentOfTwoWithTwoActivities() {
		// A second relative row links user 132 to student 122, which the choose-child list shows
		// as its second entry.
		Map<String, Object> second = new HashMap<>();
		second.put("id", "149");
		second.put("userId", "132");
		second.put("studentId", "122");
		second.put("nickName", "妈妈");
		second.put("relativeFlag", false);
		app.server().getDb().rows("relative").add(second);
		// The copy of activity 502 under id 503 goes first in the activity rows; the test later
		// removes it to tell the home loaded after the switch.
		Map<String, Object> activity = new HashMap<>(app.server().getDb().get("502"));
		activity.put("id", "503");
		app.server().getDb().rows("activity").add(0, activity);
		// Login comes last, so the added rows are in place when the app first asks the server.
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
	}

	@Test
	public void seeTheKindergartenHomeAndSwitchTheChild() throws IOException {
		// a tap on the banner before its images come (the looper takes the home page's answer in once the screen shows)
		ActivityController<GardenHomeActivity> controller = Robolectric.buildActivity(GardenHomeActivity.class).create().start().postCreate(null).resume();
		// The home is resumed but not yet visible, so the banner is touched before its images
		// come.
		ViewPager banner = (ViewPager) controller.get().findViewById(R.id.adv_pager);
		// A down and an up at one point make the tap.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// visible() lets the looper take in the home page's answer, and KinderUi.loaded then waits
		// for the news.
		GardenHomeActivity home = KinderUi.loaded(controller.visible().get());
		DataListView news = (DataListView) home.findViewById(R.id.news_listview);
		// Three news items, with the seeded news item at position 1.
		assertEquals(3, news.getDataList().getItemsCount());
		assertEquals("开学通知", news.getDataItem(1).getString("title"));
		assertEquals("阳光幼儿园>王小明", text(home, R.id.school_and_child_name));
		assertEquals(8, ((DataGridView) home.findViewById(R.id.homepage_gridview)).getCount());
		screenshot(home, "garden-home.png");

		// One child per banner activity: two here and one after the switch.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
		// The banner's first page opens the activity detail with the activity id in the campusId
		// extra, and a news row opens the news detail the same way.
		banner.getChildAt(0).findViewById(R.id.imageview).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivitiesDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("502", opened.getStringExtra("campusId"));
		news.performItemClick(null, 1, 1);
		opened = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("501", opened.getStringExtra("campusId"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the banner turns to its second image
		// both children are in 阳光幼儿园: an activity it takes down meanwhile tells the home loaded after the switch from the old one
		app.server().getDb().rows("activity").remove(0);
		click(home, R.id.index_page_change_child);
		final ChooseMyChildActivity choose = app.openStarted(ChooseMyChildActivity.class);
		final DataListView children = (DataListView) choose.findViewById(R.id.my_child_listview);
		waitFor("the children", () -> children.getDataList() != null && children.getDataList().getItemsCount() == 2);
		children.performItemClick(null, 1, 1);
		AppTestSupport.idle();
		// The chosen child's id is stored at once, before the home shows again.
		assertEquals("122", UserInfo.getStudentId());
		// The home takes in the switch when it resumes, showing the second child's name and
		// loading again.
		controller.pause().resume();
		assertEquals("阳光幼儿园>张小红", text(home, R.id.school_and_child_name));
		waitFor("the home loaded again", () -> news.getDataList().getItemsCount() == 2);
		// After the reload the single banner activity left, 502, is what the first page opens.
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
		banner.getChildAt(0).findViewById(R.id.imageview).performClick();
		assertEquals("502", shadowOf(home).getNextStartedActivity().getStringExtra("campusId"));
	}

	/** Draws the screen (a common phone's, as configured above) and saves it under target/ to look at. */
	private static void screenshot(GardenHomeActivity activity, String name) throws IOException {
		// Takes the decor view's laid-out size, so the window must be shown; writing fails if the
		// target directory does not exist.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
