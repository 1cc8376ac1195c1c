/*
 * Drives the do-not-disturb list and its add/edit form as the teacher, and checks both the list
 * and the server's nodisturb rows after each step. The list activity is built from the intent that
 * showActivity starts, through an ActivityController. This lets the test pause the list while the
 * form is open, then resume it and wait for the refreshed rows. Popups are read from the
 * application's shadow as the latest popup window.
 */
package com.zalvoria.libsv2.page.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * The do-not-disturb periods, as the teacher product's settings row opens them (the student app
 * registers the screens but shows no row for them).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNoDisturbTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void setUp() {
		app.login(AppTestSupport.TEACHER, AppTestSupport.PASSWORD);
	}

	private static void clickRow(DataListView list, int position) {
		// Rows exist only once the list has laid them out, so the click waits until the child at
		// that position is there.
		AppTestSupport.waitFor("row " + position, () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Picks a time of day in the popup the form row opened. */
	private static void pickTime(int hour, int minute) {
		// Sets hour and minute on the picker in the latest popup and confirms, so the form row
		// that opened it takes the time.
		PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
		TimePicker picker = (TimePicker) popup.getContentView().findViewById(R.id.time_picker);
		picker.setHour(hour);
		picker.setMinute(minute);
		popup.getContentView().findViewById(R.id.popup_ok).performClick();
	}

	/** Taps the list row's popup action (0 edit, 1 delete). */
	private static void rowAction(DataListView rows, int action) {
		clickRow(rows, 0);
		PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
		View content = popup.getContentView();
		// The popup content is measured and laid out by hand, at most 480 by 800, so that its
		// action list has child views to click.
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		DataListView actions = (DataListView) content.findViewById(R.id.title_list);
		actions.performItemClick(actions.getChildAt(action), action, action);
	}

	private MessageNoDisturbSettingActivity openSetting(ActivityController<?> list) {
		// Pauses the list as another screen covering it would, so that a later resume refreshes
		// it.
		list.pause();
		return app.openStarted(MessageNoDisturbSettingActivity.class);
	}

	private Map<String, Object> period() {
		List<Map<String, Object>> rows = app.server().getDb().rows("nodisturb");
		// Exactly one period must exist on the server, so every lookup also checks that no
		// duplicate was created.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	@Test
	public void addsEditsSwitchesOffAndDeletesAPeriod() {
		Activity settings = app.start(Activity.class, null);
		MessageNoDisturbHomeListActivity.showActivity(settings);
		// The intent that showActivity started is taken from the application's shadow, and the
		// list is built from it.
		Intent intent = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		ActivityController<MessageNoDisturbHomeListActivity> list =
				Robolectric.buildActivity(MessageNoDisturbHomeListActivity.class, intent).setup();
		DataListView rows = (DataListView) list.get().findViewById(R.id.common_list_view);

		// Add: "+" in the title, both times required.
		list.get().findViewById(R.id.base_top_right_imagebutton).performClick();
		MessageNoDisturbSettingActivity add = openSetting(list);
		DataListView form = (DataListView) add.findViewById(R.id.list_view);
		add.findViewById(R.id.base_top_right_button).performClick();
		// Saving with no start time, then with no end time, is refused with a tip for each.
		assertEquals("请选择开始时间", ShownTips.last());
		clickRow(form, 0);
		pickTime(22, 0);
		add.findViewById(R.id.base_top_right_button).performClick();
		assertEquals("请选择结束时间", ShownTips.last());
		clickRow(form, 1);
		pickTime(7, 30);
		add.findViewById(R.id.base_top_right_button).performClick();
		AppTestSupport.waitFor("the new period", add::isFinishing);
		list.resume();
		AppTestSupport.waitFor("the list", () -> rows.getDataCount() == 1 && rows.getChildCount() > 0);
		// 22:00 to 07:30 crosses midnight and is shown as the single span 22:00-07:30.
		assertEquals("22:00-07:30", ((TextView) rows.getChildAt(0).findViewById(R.id.item_value)).getText().toString());

		// Edit the end time.
		rowAction(rows, 0);
		MessageNoDisturbSettingActivity edit = openSetting(list);
		clickRow((DataListView) edit.findViewById(R.id.list_view), 1);
		pickTime(6, 45);
		edit.findViewById(R.id.base_top_right_button).performClick();
		AppTestSupport.waitFor("the change", edit::isFinishing);
		list.resume();
		AppTestSupport.waitFor("the changed period", () -> rows.getDataCount() == 1
				&& "06:45".equals(rows.getDataItem(0).getString("endTime")) && rows.getChildCount() > 0);
		assertEquals("22:00-06:45", ((TextView) rows.getChildAt(0).findViewById(R.id.item_value)).getText().toString());
		// Editing changes only the end time, and the period stays on with effect 1.
		assertEquals("06:45", period().get("endTime"));
		assertEquals("1", String.valueOf(period().get("effect")));

		// Switch it off, then on again: the times stay.
		rows.getChildAt(0).findViewById(R.id.item_open).performClick();
		// String.valueOf compares effect whatever type the server stored it as.
		AppTestSupport.waitFor("switched off", () -> "0".equals(String.valueOf(period().get("effect"))));
		rows.getChildAt(0).findViewById(R.id.item_open).performClick();
		AppTestSupport.waitFor("switched on", () -> "1".equals(String.valueOf(period().get("effect"))));
		assertEquals("22:00", period().get("startTime"));

		// Delete.
		rowAction(rows, 1);
		AppTestSupport.waitFor("the empty list", () -> rows.getDataCount() == 0);
		// The server holds no nodisturb rows after the delete.
		assertFalse(app.server().getDb().rows("nodisturb").iterator().hasNext());
	}
}
