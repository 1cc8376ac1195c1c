/*
 * Covers the class notices module, entry 5 of the feed's module grid. A parent reads a notice and
 * is recorded as a reader, and a manager publishes, reminds and deletes notices from the managing
 * list. Another test checks pull-to-refresh on that list. manageList() and loadedList() share the
 * navigation and the waits for loaded rows, and the tests assert on the server's stored notices.
 */
package com.zalvoria.libsv2.page.classcircle;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticesTest extends ClassCircleTestBase {

	/**
	 * Waits until the list holds at least the given number of data rows, so a caller can ask for 1
	 * on a list that may already hold more.
	 */
	private static DataListView loadedList(Activity activity, int id, int rows) {
		DataListView list = (DataListView) activity.findViewById(id);
		waitFor(() -> list.getDataCount() >= rows);
		return list;
	}

	/** A manager from the feed's 班级通知 module through 管理 to the notices' managing list, loaded. */
	private ClassCircleNotificationListActivity manageList() throws Exception {
		// Everyone opens the parents' list first; only a user with the manage flag sees its 管理
		// button, which leads to the managing list.
		ClassCircleNofiticationStudentListActivtiy parents = openModule(openHome(MANAGER), 5, ClassCircleNofiticationStudentListActivtiy.class);
		Button manage = ((TopTitleView) parents.findViewById(R.id.top_title_view)).getRightButton();
		waitFor(() -> shown(manage));
		assertEquals("管理", manage.getText().toString());
		manage.performClick();
		ClassCircleNotificationListActivity manageList = app.openStarted(ClassCircleNotificationListActivity.class);
		loadedList(manageList, R.id.listview, 1);
		return manageList;
	}

	/** The feed's 班级通知 module opens the parents' list; a notice opened there is read and counted as read; no 管理 without the manage flag. */
	@Test
	public void parentReadsANotice() throws Exception {
		ClassCircleNofiticationStudentListActivtiy list = openModule(openHome(PARENT), 5, ClassCircleNofiticationStudentListActivtiy.class);
		DataListView rows = loadedList(list, R.id.listview, 1);
		assertEquals("本周五下午开家长会，请准时参加。", rows.getDataItem(0).getString("content"));
		// The seeded notice starts unread for this parent.
		assertFalse(rows.getDataItem(0).getBool("isRead"));
		// without the teacher's authorization a parent only reads: no 管理 button
		assertFalse(shown(((TopTitleView) list.findViewById(R.id.top_title_view)).getRightButton()));

		clickRow(rows, 0);
		NotificationDetailActivtiy detail = app.openStarted(NotificationDetailActivtiy.class);
		waitFor(() -> text(detail, R.id.content).length() > 0);
		assertEquals("本周五下午开家长会，请准时参加。", text(detail, R.id.content));
		assertEquals("李老师", text(detail, R.id.name));
		// Opening the detail adds the parent's user id "132" to the stored notice's readers.
		assertTrue(((List<?>) mServer.getDb().get("901").get("readers")).contains("132"));
	}

	/** With the manage flag: publish a notice (empty text refused), see who has not read it, remind them, delete it. */
	@Test
	public void managerPublishesRemindsAndDeletesANotice() throws Exception {
		ClassCircleNotificationListActivity manageList = manageList();

		((TopTitleView) manageList.findViewById(R.id.top_title_view)).getRightButton().performClick();
		ClassCircleNotificationPublishActvity publish = app.openStarted(ClassCircleNotificationPublishActvity.class);
		Button send = (Button) publish.findViewById(R.id.publish_button);
		EditText input = (EditText) publish.findViewById(R.id.input);
		// Text of only spaces keeps the button disabled; the check runs as the text changes,
		// before any click.
		input.setText("   ");
		assertFalse(send.isEnabled());
		input.setText("明天放假一天");
		assertTrue(send.isEnabled());
		send.performClick();
		waitFor(publish::isFinishing);

		app.backOn(manageList);
		DataListView rows = loadedList(manageList, R.id.listview, 2);
		// The new notice may come first or second, so its index is found instead of assumed: 0 if
		// row 0 holds it, else 1.
		int mine = "明天放假一天".equals(rows.getDataItem(0).getString("content")) ? 0 : 1;
		assertEquals("明天放假一天", rows.getDataItem(mine).getString("content"));
		String id = rows.getDataItem(mine).getString("id");
		View row = rows.getAdapter().getView(mine, null, rows);
		// item_not_read shows 2 for the new notice, which no one has read yet.
		assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.item_not_read)).getText().toString());

		row.findViewById(R.id.item_publish).performClick();
		ClassCircleNotificationResultActivity result = app.openStarted(ClassCircleNotificationResultActivity.class);
		Button remind = ((TopTitleView) result.findViewById(R.id.top_title_view)).getRightButton();
		waitFor(() -> shown(remind));
		remind.performClick();
		app.answerDialog();
		// The remind request is done once the stored notice has a remindDate.
		waitFor(() -> mServer.getDb().get(id).get("remindDate") != null);

		// The row view bound earlier is reused; its delete button acts on the same notice, whose
		// id was read above.
		row.findViewById(R.id.item_delete).performClick();
		app.answerDialog();
		waitFor(() -> mServer.getDb().get(id) == null);
		assertNull(mServer.getDb().get(id));
	}

	/** A pull on the managing list reloads it from page 1, keeping its rows meanwhile, and shows a notice published since. */
	@Test
	public void pullingTheManagingListShowsANoticePublishedMeanwhile() throws Exception {
		ClassCircleNotificationListActivity manageList = manageList();
		DataListView rows = loadedList(manageList, R.id.listview, 1);
		// Copies seed notice 901 into a new row with id 990, new content and no readers, and adds
		// it straight to the server's notice table, so the app can only see it after a reload.
		Map<String, Object> notice = new HashMap<>(mServer.getDb().get("901"));
		notice.put("id", "990");
		notice.put("content", "明天放假一天");
		notice.put("readers", new ArrayList<>());
		mServer.getDb().rows("notice").add(notice);

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) manageList.findViewById(R.id.live_swipe_container);
		long now = SystemClock.uptimeMillis();
		// Down at y=10, move to y=400, then up: a 390-pixel downward drag starts the refresh.
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(swipe.isRefreshing());
		// the list sets keep-data-on-refresh: the old row stays, with no loading row after it
		assertEquals(1, rows.getCount());
		assertEquals("本周五下午开家长会，请准时参加。", rows.getDataItem(0).getString("content"));

		waitFor(() -> !swipe.isRefreshing());
		assertEquals(2, rows.getDataCount());
		// Once the refresh ends, the notice added meanwhile comes first.
		assertEquals("明天放假一天", rows.getDataItem(0).getString("content"));
	}
}
