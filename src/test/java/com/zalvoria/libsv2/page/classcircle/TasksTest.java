/*
 * Drives the class-circle task screens end to end under Robolectric, against the server database
 * the base class exposes as mServer. Each test logs in as a parent or a manager and opens the task
 * module through module entry 6 of the home screen. It then walks list, detail and action screens
 * and comes back to earlier ones. Because every screen loads over the network, each check waits
 * for the data before reading it. Some tests first write data through ApiClassGroup calls. The
 * tests check both what the screens show and the rows the server stores.
 */
package com.zalvoria.libsv2.page.classcircle;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleCoursewareDetailsActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskDetailForOrgActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskDetailForStudentActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskManageListActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskPublishActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTasksStudentListActivtiy;
import com.zalvoria.libsv2.page.classcircle.taskactivity.TasksHasDoneListActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.TasksUndoListActivity;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;
import com.zalvoria.testing.StandInApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

public class TasksTest extends ClassCircleTestBase {

	/**
	 * Looks up the screen's R.id.listview list and blocks until at least `rows` items have loaded.
	 * It returns as soon as that count is reached, so more rows may still arrive, and callers read
	 * rows from the returned list.
	 */
	private static DataListView loaded(android.app.Activity screen, int rows) {
		DataListView list = (DataListView) screen.findViewById(R.id.listview);
		waitFor(() -> list.getDataCount() >= rows);
		return list;
	}

	/** The feed's 班级任务: the task opens, is accepted (after a confirm), and homework with a photo is handed in: the task shows it, the feed too (同步到班级圈). */
	@Test
	public void parentAcceptsATaskAndHandsInHomework() throws Exception {
		ClassCircleHomeActivity home = openHome(PARENT);
		ClassCircleTasksStudentListActivtiy list = openModule(home, 6, ClassCircleTasksStudentListActivtiy.class);
		DataListView tasks = loaded(list, 1);
		// A task the parent has not yet accepted is listed as 未接受. The last check of this test
		// expects the same row to read 已完成.
		assertEquals("未接受", ((TextView) row(tasks, 0).findViewById(R.id.item_status)).getText().toString());
		clickRow(tasks, 0);
		// openStarted takes the activity that the row click launched, so this call must follow the
		// click.
		ClassCircleTaskDetailForStudentActivity detail = app.openStarted(ClassCircleTaskDetailForStudentActivity.class);
		waitFor(() -> "亲子阅读".equals(text(detail, R.id.title)));
		assertEquals("和孩子一起读一本绘本，拍照上传。", text(detail, R.id.content));

		TextView button = (TextView) detail.findViewById(R.id.publish_button);
		// The one button changes through the task's states: 接受 before acceptance, 交作业 after it,
		// and hidden once homework is in. The detail loads asynchronously, so the first label has
		// to be waited for.
		waitFor(() -> "接受".equals(button.getText().toString()));
		button.performClick();
		// Accepting asks for confirmation first. Without answering the dialog, the button would
		// never move on to 交作业.
		app.answerDialog();
		waitFor(() -> "交作业".equals(button.getText().toString()));

		button.performClick();
		// Picks the popup's action at index 1, the one that leads to the photo posting screen
		// opened next.
		popupAction(1);
		ClassCircleIssuePicActivity issue = app.openStarted(ClassCircleIssuePicActivity.class);
		// Homework posted from a task shows the sync-to-feed option, which is how it later appears
		// in the class feed.
		assertTrue(shown(issue.findViewById(R.id.linearlayout_tongbu)));
		pickPhotos(issue, "placeholder.png");
		((EditText) issue.findViewById(R.id.class_circle_issue_text)).setText("读完了《好饿的毛毛虫》");
		((TopTitleView) issue.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// The title bar's right button submits the post. The screen finishing marks the save as
		// done, so the database read below sees the row.
		waitFor(issue::isFinishing);
		// The feed ends up with 3 items, and the row at index 2 of classmsg is the one this post
		// added.
		Map<String, Object> homework = mServer.getDb().rows("classmsg").get(2);
		// The stored message carries the task and student ids, which links the homework to task
		// 911.
		assertEquals("911", homework.get("taskId"));
		assertEquals("121", homework.get("studentId"));

		app.backOn(detail);
		// Once homework is in, the action button hides and the details section shows what was
		// handed in. Both changes come after the detail reloads on return.
		waitFor(() -> !shown(button) && shown(detail.findViewById(R.id.linearlayout_details)));
		DataListView handedIn = (DataListView) detail.findViewById(R.id.datalistview_details);
		waitFor(() -> handedIn.getDataCount() == 1);
		assertEquals("读完了《好饿的毛毛虫》", text(row(handedIn, 0), R.id.item_content));
		// The one photo picked above shows as a single cell in the item's grid.
		assertEquals(1, ((DataGridView) row(handedIn, 0).findViewById(R.id.item_gridview)).getDataCount());
		app.backOn(list);
		// The list reloads on return, so the test waits for the count and the new 已完成 status
		// together.
		waitFor(() -> tasks.getDataCount() == 1 && "已完成".equals(((TextView) row(tasks, 0).findViewById(R.id.item_status)).getText().toString()));
		app.backOn(home);
		// A freshly opened home screen reloads the feed. Item 0, the newest, is the homework
		// synced from the task.
		DataListView feed = (DataListView) app.openStarted(ClassCircleHomeActivity.class).findViewById(R.id.class_circle_listview);
		waitFor(() -> feed.getDataCount() == 3);
		assertEquals("读完了《好饿的毛毛虫》", feed.getDataItem(0).getString("content"));
	}

	/** A task set with a courseware (the teacher's search) is homework: the parent's task has the 课件 row, which opens the courseware. */
	@Test
	public void parentOpensTheCoursewareOfATask() throws Exception {
		// The task is written directly through the API as the manager, with courseware 701
		// attached, before the parent logs in again.
		StandInApp.login(MANAGER, AppTestSupport.PASSWORD);
		DataItem set = new DataItem();
		set.setString("name", "找颜色");
		set.setString("content", "找一找红黄蓝");
		set.setString("classId", CLASS_ID);
		set.setString("coursewareId", "701");
		// hasError being false means the server accepted the task.
		assertFalse(ApiClassGroup.saveTask(set).hasError);
		StandInApp.login(PARENT, AppTestSupport.PASSWORD);
		// The parent's list now holds 2 tasks, and row 0 is the one just saved.
		clickRow(loaded(openModule(openHome(), 6, ClassCircleTasksStudentListActivtiy.class), 2), 0);
		// 课件 tapped before the task's details come (the looper takes them in once the screen shows)
		ActivityController<ClassCircleTaskDetailForStudentActivity> opening = Robolectric.buildActivity(ClassCircleTaskDetailForStudentActivity.class,
				shadowOf(AppTestSupport.app()).getNextStartedActivity()).create().start().postCreate(null).resume();
		// This tap lands before the details exist, which exercises an early tap. The later checks
		// rely only on the tap made after the title shows.
		opening.get().findViewById(R.id.task_layout).performClick();
		// visible() attaches the window, and only then does the looper hand the loaded details to
		// the screen.
		ClassCircleTaskDetailForStudentActivity detail = opening.visible().get();
		waitFor(() -> "找颜色".equals(text(detail, R.id.title)));
		// The fzr_layout row stays hidden on this task.
		assertFalse(shown(detail.findViewById(R.id.fzr_layout)));
		assertEquals("找一找红黄蓝", text(detail, R.id.content));
		// The courseware row shows the name the server holds for courseware 701, not its id.
		assertEquals("认识颜色", text(detail, R.id.cailiao_value));
		detail.findViewById(R.id.task_layout).performClick();
		ClassCircleCoursewareDetailsActivity courseware = app.openStarted(ClassCircleCoursewareDetailsActivity.class);
		// The courseware screen loads its title on its own, so the test waits for it.
		waitFor(() -> "认识颜色".equals(text(courseware, R.id.text_courseware_title)));
	}

	/** With the manage flag: publish a task (title, text and due time needed), then see who has and hasn't done it. */
	@Test
	public void managerPublishesATaskAndSeesWhoDidIt() throws Exception {
		// 小明's homework is in; the app's auto-login keeps a session of the last 15 minutes, so log in directly
		StandInApp.login(PARENT, AppTestSupport.PASSWORD);
		// As the parent, posts homework for task 911 straight through the API, so that the
		// manager's done list has an entry.
		assertFalse(ApiClassGroup.saveTaskMsg(CLASS_ID, "", null, 1, "读完了", "911", "1").hasError);
		StandInApp.login(MANAGER, AppTestSupport.PASSWORD);
		ClassCircleTasksStudentListActivtiy parents = openModule(openHome(), 6, ClassCircleTasksStudentListActivtiy.class);
		TopTitleView title = (TopTitleView) parents.findViewById(R.id.top_title_view);
		// The title's right button reads 管理 for this manager only once the list screen has loaded.
		// Clicking it before then would not open the manage screen.
		waitFor(() -> "管理".equals(title.getRightButton().getText().toString()));
		title.getRightButton().performClick();
		ClassCircleTaskManageListActivity manage = app.openStarted(ClassCircleTaskManageListActivity.class);
		// Before anything is published, the manage list holds the seeded task.
		loaded(manage, 1);

		((TopTitleView) manage.findViewById(R.id.top_title_view)).getRightButton().performClick();
		ClassCircleTaskPublishActivity publish = app.openStarted(ClassCircleTaskPublishActivity.class);
		View send = publish.findViewById(R.id.publish_button);
		DataListView form = (DataListView) publish.findViewById(R.id.list_view);
		// Form row 3 fills in with the person responsible by default. Waiting for it makes sure
		// the form has loaded before the fields are typed into.
		waitFor(() -> "李老师".equals(FormItemUtil.with(form.getDataItem(3)).value()));
		((EditText) publish.findViewById(R.id.comment_txt)).setText("认识树叶");
		((EditText) publish.findViewById(R.id.item_edit_value)).setText("周末捡三片不同的树叶。");
		// Runs the main looper so the typed text reaches the form before send reads it.
		shadowOf(Looper.getMainLooper()).idle();
		send.performClick();
		// With a title and text but no finish time, sending is refused with this tip and the
		// screen stays open.
		assertEquals("请选择完成时间", ShownTips.last());
		clickRow(form, 2);
		// Chooses the due date and hour. The stored dueDateStr further down shows month 1 written
		// as 01 and hour 18 as 18:00, so the month here is one-based and the minutes are zero.
		pickDateTime(2031, 1, 15, 18);
		clickRow(form, 3);
		// Row 3 opens a chooser popup. Confirming it unchanged keeps the default person, which the
		// next check confirms.
		AppTestSupport.popupView().findViewById(R.id.confirm_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李老师", FormItemUtil.with(form.getDataItem(3)).value());
		send.performClick();
		waitFor(publish::isFinishing);
		// The newly published task is the last row of the task table.
		List<Map<String, Object>> all = mServer.getDb().rows("task");
		Map<String, Object> task = all.get(all.size() - 1);
		assertEquals("认识树叶", task.get("name"));
		assertEquals("2031-01-15 18:00", task.get("dueDateStr"));

		app.backOn(manage);
		// The manage list reloads with 2 rows and the new task first, so the seeded 亲子阅读 task is
		// row 1.
		DataListView rows = loaded(manage, 2);
		assertEquals("认识树叶", rows.getDataItem(0).getString("name"));
		clickRow(rows, 1);
		ClassCircleTaskDetailForOrgActivity detail = app.openStarted(ClassCircleTaskDetailForOrgActivity.class);
		waitFor(() -> "亲子阅读".equals(text(detail, R.id.title)));
		((View) detail.findViewById(R.id.not_done_value).getParent()).performClick();
		TasksUndoListActivity undone = app.openStarted(TasksUndoListActivity.class);
		// The undone list holds the student who has not handed in.
		assertEquals("张小红", loaded(undone, 1).getDataItem(0).getString("nickName"));
		((View) detail.findViewById(R.id.has_done_value).getParent()).performClick();
		TasksHasDoneListActivity done = app.openStarted(TasksHasDoneListActivity.class);
		DataListView doneRows = loaded(done, 1);
		assertEquals("王小明", doneRows.getDataItem(0).getString("nickName"));
		// The done row shows the homework text posted at the start of this test.
		assertEquals("读完了", text(doneRows.getChildAt(0), R.id.item_content));
	}
}
