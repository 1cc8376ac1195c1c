/*
 * Robolectric tests of the course list reached from home through the art category: its rows and
 * distances, sorting and filtering from the filter bar's drop-downs, and paging. tab finds a
 * filter tab by the title it shows, and pick opens that tab's popup and taps a row. Because a pick
 * can change a tab's title, later steps name the tab by its new title.
 */
package com.zalvoria.app_student.pages.course;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.idle;
import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Rule
	public final TestRule place = CoursesNav.atLujiazui();

	private CourseListActivity openArtCourses() {
		return CoursesNav.openArtCourses(app, CoursesNav.openHome(app));
	}

	/** The filter bar's tab with this title. */
	private static View tab(CourseListActivity list, String title) {
		ViewGroup bar = (ViewGroup) list.findViewById(R.id.filter_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Matches the item_title text of each child of the bar.
			if (title.equals(text(bar.getChildAt(i), R.id.item_title))) {
				return bar.getChildAt(i);
			}
		}
		throw new AssertionError("no filter tab " + title);
	}

	/** Opens the tab's drop-down, waits for its lists and taps the row of the right-hand list (the sort tab's only list; the tab then takes the picked row's title). */
	private static void pick(CourseListActivity list, String tab, int row) {
		click(tab(list, tab));
		PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
		// The sort tab shows as "筛选" before its first pick and as "距离最近" after it; both open the
		// popup whose only list is sort_list.
		final DataListView options = (DataListView) popup.getContentView().findViewById(List.of("筛选", "距离最近").contains(tab) ? R.id.sort_list : R.id.filter_small_type_listview);
		// The tap needs the row to exist, so the test waits for the popup's list to load past it.
		AppTestSupport.waitFor("the options", () -> options.getDataCount() > row);
		options.performItemClick(null, row, 0);
		// Runs the posted main-looper work, so the reload that the pick triggers starts.
		idle();
	}

	@Test
	public void coursesOfACategoryWithDistancesFilteredByCategoryAndDistrict() {
		CourseListActivity list = openArtCourses();
		assertEquals(View.VISIBLE, tab(list, "陆家嘴").getVisibility());
		final DataListView rows = CoursesNav.rows(list);
		assertEquals(2, rows.getDataCount());
		assertEquals("少儿创意美术", rows.getDataItem(0).getString("title"));
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("152m", text(first, R.id.course_item_distance));
		assertEquals("星光艺术培训中心", text(first, R.id.course_item_course_name));

		assertEquals(View.VISIBLE, tab(list, "筛选").getVisibility());
		// Sort row 2 puts the nearest course first, so the piano course at 147m moves ahead of the
		// art course at 152m.
		pick(list, "筛选", 2);
		AppTestSupport.waitFor("the nearest first", () -> rows.getDataCount() > 0 && "少儿钢琴启蒙".equals(rows.getDataItem(0).getString("title")));
		assertEquals("147m", text(rows.getAdapter().getView(0, null, rows), R.id.course_item_distance));
		pick(list, "距离最近", 1);
		AppTestSupport.waitFor("the cheapest first", () -> rows.getDataCount() > 0 && "少儿创意美术".equals(rows.getDataItem(0).getString("title")));

		// Category row 1 narrows the list to the single music course.
		pick(list, "艺术", 1);
		AppTestSupport.waitFor("the music courses", () -> rows.getDataCount() == 1);
		assertEquals("少儿钢琴启蒙", rows.getDataItem(0).getString("title"));

		// District row 1 switches to 张江, where nothing matches; the list then holds one row
		// flagged isRecommend that shows the empty-area message.
		pick(list, "陆家嘴", 1);
		AppTestSupport.waitFor("the courses at 张江", () -> rows.getDataCount() == 1 && rows.getDataItem(0).getBool("isRecommend"));
		assertEquals("附近暂时没有符合条件的课程", text(rows.getAdapter().getView(0, null, rows), R.id.err_message_text));
	}

	@Test
	public void aFullPageOfCoursesLoadsTheNextOneAtItsEnd() {
		// Adds 20 copies of the first course row, so the list ends at 22 rows: a full first page
		// of 20, then the remaining 2 on the second page.
		List<Map<String, Object>> courses = app.server().getDb().rows("course");
		for (int i = 0; i < 20; i++) {
			Map<String, Object> copy = new HashMap<>(courses.get(0));
			// Each copy gets its own id, 900 to 919, so every copy counts as a separate course.
			copy.put("id", String.valueOf(900 + i));
			courses.add(copy);
		}
		CourseListActivity list = openArtCourses();
		final DataListView rows = CoursesNav.rows(list);
		assertEquals(20, rows.getDataCount());
		// scrolling to the end shows the last row, which loads the next page
		rows.setSelection(19);
		// Lets the selection and the posted work run, so the last row is shown and requests the
		// next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppTestSupport.waitFor("the second page", () -> rows.getDataCount() == 22);
	}
}
