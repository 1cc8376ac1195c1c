/*
 * Robolectric tests of a parent's leave pages: the new-leave form reached through the class
 * circle, the history, the leave list, a leave's note and the edit form for a pending leave. Each
 * test logs in as the parent; forms are filled through their popups and through the date picker
 * via KinderUi.pickDate. Results are checked in the shown texts, in the tips from ShownTips and in
 * the server's leave rows. Some tests first file two leaves through ApiLeave and approve one
 * directly in the database, so the pages have both a handled and a pending leave.
 */
package com.zalvoria.app_student.pages.kindergarten.leave;

import static com.zalvoria.app_student.pages.kindergarten.KinderUi.pickDate;
import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static com.zalvoria.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.KinderUi;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.page.classcircle.ClassCircleHomeActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void logIn() {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
	}

	/** Opens the form from the class circle's 请假 module (kindergarten home > 班级圈), once its lists are in. */
	private NewAskLeaveActivity openForm() {
		// The teacher name the form shows while the class teacher is in place.
		return openForm("李芳");
	}

	/** The same, once the reasons are in and the teacher button shows this name. */
	private NewAskLeaveActivity openForm(String teacher) {
		ClassCircleHomeActivity circle = KinderUi.openModule(app, R.string.garten_module_class_circle, ClassCircleHomeActivity.class);
		DataGridView modules = (DataGridView) circle.findViewById(R.id.module_gridview);
		// The leave module sits at position 1 of the class circle's grid and is checked by title
		// before the tap.
		assertEquals("请假", modules.getDataItem(1).getString("title"));
		modules.performItemClick(null, 1, 1);
		final NewAskLeaveActivity form = app.openStarted(NewAskLeaveActivity.class);
		// The content turns visible once the lists are in; the teacher label is awaited too, since
		// the lists load in turn, and an empty name means no teacher.
		waitFor("reasons and teachers", () -> form.findViewById(R.id.linearlayout_all).getVisibility() == View.VISIBLE
				&& teacher.equals(text(form, R.id.leave_teacher)));
		return form;
	}

	private static void choose(View popupList, int position) {
		// The popup's content is a ListView; the item click chooses the entry, and idle lets the
		// form update its label.
		ListView list = (ListView) popupList;
		list.performItemClick(null, position, position);
		AppTestSupport.idle();
	}

	private static PopupWindow popup() {
		// The latest popup shown in the app, which is the one the last click on a form field
		// opened.
		return shadowOf(AppTestSupport.app()).getLatestPopupWindow();
	}

	private List<Map<String, Object>> leaves() {
		return app.server().getDb().rows("leave");
	}

	@Test
	public void askForLeaveForTheChild() {
		final NewAskLeaveActivity form = openForm();
		// The form opens with the first reason and its first detail already chosen.
		assertEquals("病假", text(form, R.id.leave_reason));
		assertEquals("发烧", text(form, R.id.leave_reason_add));

		click(form, R.id.leave_reason);
		// Position 1 of the reason popup is the second reason; that popup's list uses the teacher
		// list's id.
		choose(popup().getContentView().findViewById(R.id.listView_teacher), 1);
		assertEquals("事假", text(form, R.id.leave_reason));
		click(form, R.id.leave_reason_add);
		AppTestSupport.withText(popup().getContentView(), "外出旅行").performClick();
		assertEquals("外出旅行", text(form, R.id.leave_reason_add));
		click(form, R.id.leave_start);
		pickDate("2030-03-04");
		click(form, R.id.leave_end);
		pickDate("2030-03-06");
		// Both ends count: 2030-03-04 to 2030-03-06 gives 3 days.
		assertEquals("3", text(form, R.id.leave_days));

		click(form, R.id.ask_for_leave_button);
		// The confirm dialog comes before sending; once answered, the form finishes when the
		// server takes the leave.
		assertEquals("确定请假么？", app.answerDialog());
		waitFor("the leave to be sent", form::isFinishing);

		Map<String, Object> leave = leaves().get(0);
		assertEquals("121", String.valueOf(leave.get("studentId")));
		assertEquals("131", String.valueOf(leave.get("teacherId")));
		// The saved row joins reason and detail with a space into typeStr and carries the child,
		// teacher and contact that the form filled in.
		assertEquals("事假 外出旅行", String.valueOf(leave.get("typeStr")));
		assertEquals("2030-03-04", String.valueOf(leave.get("startDateStr")));
		assertEquals("2030-03-06", String.valueOf(leave.get("endDateStr")));
		assertEquals("3", String.valueOf(leave.get("days")));
		assertEquals("王丽", String.valueOf(leave.get("contact")));
	}

	@Test
	public void missingDatesAreRefusedInOrderAndAReversedRangeIsNotTaken() {
		NewAskLeaveActivity form = openForm();
		click(form, R.id.ask_for_leave_button);
		// The confirm dialog shows even with no dates; the start date is checked after it, then
		// the end date.
		assertEquals("确定请假么？", app.answerDialog());
		assertEquals("请输入开始日期", ShownTips.last());

		click(form, R.id.leave_start);
		pickDate("2030-03-04");
		click(form, R.id.ask_for_leave_button);
		assertEquals("确定请假么？", app.answerDialog());
		assertEquals("请输入结束日期", ShownTips.last());

		click(form, R.id.leave_end);
		pickDate("2030-03-01");
		// An end before the start is refused as soon as it is picked, shows 0 days and is not
		// kept, so sending again still reports no end date.
		assertEquals("结束时间必须大于开始时间", ShownTips.last());
		assertEquals("0", text(form, R.id.leave_days));
		click(form, R.id.ask_for_leave_button);
		assertEquals("确定请假么？", app.answerDialog());
		assertEquals("请输入结束日期", ShownTips.last());

		click(form, R.id.leave_end);
		pickDate("2030-03-04");
		// An end equal to the start counts as 1 day.
		assertEquals("1", text(form, R.id.leave_days));
		click(form, R.id.leave_start);
		pickDate("2030-03-05");
		// Moving the start past the end is refused with its own message, and in all of this no
		// leave is stored and the form stays open.
		assertEquals("开始时间必须小于结束时间", ShownTips.last());
		assertTrue(leaves().isEmpty());
		assertFalse(form.isFinishing());
	}

	/** Two leaves asked through the app's API; the teacher then approves the second one, which lists first. */
	private void askTwoLeavesAndApproveOne() {
		// Each leave spans two days: replace turns the day "-01" into "-02", giving 2030-04-01 to
		// 2030-04-02 and 2030-05-01 to 2030-05-02.
		for (String start : new String[] {"2030-04-01", "2030-05-01"}) {
			DataItem post = new DataItem();
			post.setString("teacherId", "131");
			post.setString("reasonId", "1");
			post.setString("content", "11");
			post.setString("type", "1");
			post.setString("startDateStr", start);
			post.setString("endDateStr", start.replace("-01", "-02"));
			post.setString("days", "2");
			post.setString("contact", "王丽");
			post.setString("contactPhone", AppTestSupport.PARENT);
			assertFalse(ApiLeave.requestForLeave(post).hasError);
		}
		// The second row, the May leave, gets status 2 with the approved label and reply; the
		// April leave stays pending.
		Map<String, Object> approved = leaves().get(1);
		approved.put("status", 2);
		approved.put("statusStr", "已批准");
		approved.put("reply", "已批准");
	}

	@Test
	public void seeTheLeaveHistoryAndALeaveNote() {
		askTwoLeavesAndApproveOne();
		// the teacher has since left the class: the form opens with no one to ask (its lists load in turn, the history's after)
		app.server().getDb().get("131").put("classId", "");
		NewAskLeaveActivity form = openForm("");
		((TopTitleView) form.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// The form's title-bar button opens the history, whose row 0 is the approved May leave.
		final LeaveHistoryActivity history = app.openStarted(LeaveHistoryActivity.class);
		final DataListView historyList = (DataListView) history.findViewById(R.id.datalistview_leave_history);
		waitFor("the history", () -> historyList.getCount() == 2);
		View row = historyList.getAdapter().getView(0, null, historyList);
		assertEquals("病假", ((TextView) row.findViewById(R.id.leave_reason)).getText().toString());
		assertEquals("2030-05-01", ((TextView) row.findViewById(R.id.leave_time_start)).getText().toString());
		assertEquals("已批准", ((TextView) row.findViewById(R.id.answer)).getText().toString());

		// The leave list is started directly rather than through the module grid.
		final LeaveHomeActivity home = app.start(LeaveHomeActivity.class, new Intent());
		final DataListView list = (DataListView) home.findViewById(R.id.vacation_listview);
		waitFor("the leave list", () -> list.getDataList() != null && list.getDataList().getItemsCount() == 2);
		// Row 0, the approved leave, opens its note rather than the edit form.
		list.performItemClick(null, 0, 0);
		final LeaveDetailActivity note = app.openStarted(LeaveDetailActivity.class);
		waitFor("the leave note", () -> "2030-05-02".equals(text(note, R.id.item_endDateStr)));
		assertEquals("已批准", text(note, R.id.item_show_type));
		assertEquals("王小明", text(note, R.id.item_name));
		assertEquals("病假 发烧", text(note, R.id.item_typeStr));
	}

	@Test
	public void editAPendingLeave() {
		askTwoLeavesAndApproveOne();
		final LeaveHomeActivity home = app.start(LeaveHomeActivity.class, new Intent());
		final DataListView list = (DataListView) home.findViewById(R.id.vacation_listview);
		waitFor("the leave list", () -> list.getDataList() != null && list.getDataList().getItemsCount() == 2);
		// Row 1, the pending April leave, opens the edit form.
		list.performItemClick(null, 1, 1);
		final AskForLeaveDetailModifyActivity edit = app.openStarted(AskForLeaveDetailModifyActivity.class);
		waitFor("the pending leave", () -> edit.findViewById(R.id.linearlayout_all).getVisibility() == View.VISIBLE);
		assertEquals("2030-04-01", text(edit, R.id.leave_start));
		assertEquals("2", text(edit, R.id.leave_days));

		click(edit, R.id.leave_end);
		pickDate("2030-04-05");
		// Moving the end to 2030-04-05 from the start 2030-04-01 gives 5 days.
		assertEquals("5", text(edit, R.id.leave_days));
		click(edit, R.id.ask_for_leave_button);
		waitFor("the change to be saved", edit::isFinishing);
		Map<String, Object> leave = leaves().get(0);
		assertEquals("2030-04-05", String.valueOf(leave.get("endDateStr")));
		assertEquals("5", String.valueOf(leave.get("days")));
		// The edit keeps the teacher the leave was filed with.
		assertEquals("131", String.valueOf(leave.get("teacherId")));
	}

	@Test
	public void aReversedRangeOrAnAlreadyHandledLeaveIsNotSaved() {
		askTwoLeavesAndApproveOne();
		Intent intent = new Intent();
		// The pending leave's id goes in the extra the edit page reads, so it opens without the
		// list.
		intent.putExtra("id", String.valueOf(leaves().get(0).get("id")));
		final AskForLeaveDetailModifyActivity edit = app.start(AskForLeaveDetailModifyActivity.class, intent);
		waitFor("the pending leave", () -> edit.findViewById(R.id.linearlayout_all).getVisibility() == View.VISIBLE);
		click(edit, R.id.leave_start);
		pickDate("2030-04-09");
		// A start of 2030-04-09 after the end 2030-04-02 shows 0 days, and sending then leaves the
		// refusal tip.
		assertEquals("0", text(edit, R.id.leave_days));
		click(edit, R.id.ask_for_leave_button);
		assertEquals("开始时间必须在结束时间之前,请重新选择", ShownTips.last());

		click(edit, R.id.leave_start);
		pickDate("2030-04-02");
		// Status 3 is set on the server after the form has loaded, so the server refuses the save;
		// the form stays open and the stored start date is unchanged.
		leaves().get(0).put("status", 3);
		click(edit, R.id.ask_for_leave_button);
		waitFor("the server's answer", () -> "老师已处理，不能再修改".equals(ShownTips.last()));
		assertFalse(edit.isFinishing());
		assertEquals("2030-04-01", String.valueOf(leaves().get(0).get("startDateStr")));
	}
}
