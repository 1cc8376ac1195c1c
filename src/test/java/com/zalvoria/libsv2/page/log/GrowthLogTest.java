/*
 * Tests the kindergarten home's growth log: records shown by type, publishing one, and deleting
 * one's own. recorded logs in as the teacher and then as the parent and posts one record each for
 * student "121" straight through ApiGrowth, so the list has a teacher's record and a parent's.
 * Publishing is checked for its refusals, its group drop-down, album photos that upload, and a
 * recreation that keeps the photos. The server's "growth" rows are read back through records().
 */
package com.zalvoria.libsv2.page.log;

import static com.zalvoria.testing.AppTestSupport.text;
import static com.zalvoria.testing.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGrowth;
import com.zalvoria.libsv2.util.localalbum.imageloader.LocalAlbumActivity;
import com.zalvoria.testing.ShownTips;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** 成长记录 of the kindergarten home: the child's records by type, publishing one, deleting one's own. */
public class GrowthLogTest extends AreaTestBase {

	/** The kindergarten home's 成长日志 entry: the logged-in parent's child's records. */
	private BabyGrowLogActivity openLog() {
		return openFromKindergartenHome("成长日志", BabyGrowLogActivity.class);
	}

	private static DataListView rows(Activity log) {
		return (DataListView) log.findViewById(R.id.baby_grow_log_listview);
	}

	private List<Map<String, Object>> records() {
		return mServer.getDb().rows("growth");
	}

	/** The teacher records one thing about the child, then the parent (logged in after) another. */
	private static void recorded(String byTeacher, String byParent) {
		login(TEACHER);
		// The login order matters: the parent logs in last, so the log opens as that parent, and
		// the parent's record is posted later.
		assertFalse(ApiGrowth.sendGrowthRecord("121", "2", byTeacher, "").hasError);
		login(PARENT);
		assertFalse(ApiGrowth.sendGrowthRecord("121", "1", byParent, "").hasError);
	}

	@Test
	public void parentBrowsesTheChildsRecordsByType() {
		recorded("今天学会了数到十", "在家自己吃饭");
		BabyGrowLogActivity log = openLog();
		DataListView rows = rows(log);
		// A count of 3 means the year heading and the two records.
		waitFor("all records", () -> rows.getDataCount() == 3);
		// A year heading comes before the first record of each year.
		assertTrue(rows.getDataItem(0).getBool("isTitleYear"));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年", rows.getDataItem(0).getString("titleYear"));
		// The parent's record, posted second, is listed before the teacher's.
		assertEquals("在家自己吃饭", rows.getDataItem(1).getString("messageContent"));
		assertEquals("今天学会了数到十", rows.getDataItem(2).getString("messageContent"));

		// The type tabs come from the dictionary, after 全部.
		View tabBar = log.findViewById(R.id.tab_bar);
		waitFor("the type tabs", () -> withText(tabBar, "学习成长") != null);
		withText(tabBar, "学习成长").performClick();
		// Under the first type tab, 2 means the heading and the teacher's record.
		waitFor("the 学习成长 records", () -> rows.getDataCount() == 2);
		assertEquals("今天学会了数到十", rows.getDataItem(1).getString("messageContent"));
		assertEquals("李老师", rows.getDataItem(1).getString("nickName"));

		withText(tabBar, "运动健康").performClick();
		// An empty type shows no rows at all, not even the year heading.
		waitFor("no 运动健康 records", () -> rows.getDataCount() == 0);
	}

	@Test
	public void parentPublishesARecordWithTextAndPhotos() throws Exception {
		login(PARENT);
		BabyGrowLogActivity log = openLog();
		((TopTitleView) log.findViewById(R.id.top_title_view)).getRightButton().performClick();
		PublishBabyGrowLogActivity publish = app.openStarted(PublishBabyGrowLogActivity.class);

		((EditText) publish.findViewById(R.id.item_edit_value)).setText("第一次画了全家福");
		// Lets the text change be handled before the next tap.
		shadowOf(Looper.getMainLooper()).idle();

		// The group comes from the growth log dictionary in a drop-down.
		publish.findViewById(R.id.grow_log_choose_type_layout).performClick();
		DataListView types = (DataListView) topPopup().findViewById(R.id.sort_list);
		// The growth log dictionary gives three groups.
		waitFor("the groups", () -> types.getDataCount() == 3);
		// The first group is saved as type "1" when the record is published.
		tapRow(types, 0);
		assertEquals("生活点滴", text(publish, R.id.grow_log_choose_type_value));
		// Shown again, the drop-down holds one copy of its lists and a pick still counts.
		publish.findViewById(R.id.grow_log_choose_type_layout).performClick();
		ViewGroup filter = (ViewGroup) topPopup().findViewById(R.id.course_filter_view);
		// A single child means the drop-down's lists were not added a second time when it was
		// shown again.
		assertEquals(1, filter.getChildCount());
		DataListView typesAgain = (DataListView) filter.findViewById(R.id.sort_list);
		waitFor("the groups again", () -> typesAgain.getDataCount() == 3);
		tapRow(typesAgain, 0);
		assertEquals("生活点滴", text(publish, R.id.grow_log_choose_type_value));

		// Two photos from the album.
		publish.findViewById(R.id.grid_item_image_add).performClick();
		// Row 1 of the add tile's popup opens the album, as checked below.
		tapRow((DataListView) topPopup().findViewById(com.zalvoria.libsv1.R.id.title_list), 1);
		Intent album = shadowOf(publish).getNextStartedActivity();
		assertEquals(LocalAlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			File photo = File.createTempFile("family", ".png");
			// Each temp file is filled with the stub server's placeholder image, replacing the
			// empty file createTempFile made.
			Files.copy(new File("stubs/server/files/placeholder.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			paths.add(photo.getPath());
		}
		shadowOf(publish).receiveResult(album, LocalAlbumActivity.LOCAL_CUSTOM_ALBUM_RESULT, new Intent().putExtra("paths", paths));
		// The second item's url is checked because a non-empty url marks a finished upload.
		waitFor("both photos uploaded", () -> ((DataGridView) publish.findViewById(R.id.item_images)).getDataCount() >= 2
				&& ((DataGridView) publish.findViewById(R.id.item_images)).getDataItem(1).getString("url").length() > 0);

		// Recreated (a rotation): the photos stay and go with the record; the group is picked again.
		PublishBabyGrowLogActivity again = app.recreate(publish);
		// The grid still holds two photos plus the add tile after the recreation.
		assertEquals(3, ((DataGridView) again.findViewById(R.id.item_images)).getDataCount());
		// The group pick does not survive the recreation, so it is picked again before sending.
		again.findViewById(R.id.grow_log_choose_type_layout).performClick();
		DataListView typesRecreated = (DataListView) topPopup().findViewById(R.id.sort_list);
		waitFor("the groups once more", () -> typesRecreated.getDataCount() == 3);
		tapRow(typesRecreated, 0);
		((TopTitleView) again.findViewById(R.id.top_title_view)).getRightButton().performClick();
		waitFor("the publish", again::isFinishing);
		assertEquals("发布成功", ShownTips.last());
		// The server holds only this record, at index 0.
		Map<String, Object> record = records().get(0);
		assertEquals("第一次画了全家福", record.get("messageContent"));
		assertEquals("1", record.get("type"));
		assertEquals("121", record.get("studentId"));
		// Both photos uploaded before the recreation go with the record.
		assertEquals(2, ((List<?>) record.get("pic")).size());

		// Back on the log, the list reloads with the new record and its photos.
		app.backOn(log);
		// A count of 2 means the year heading and the new record.
		waitFor("the new record", () -> rows(log).getDataCount() == 2);
		DataItem shown = rows(log).getDataItem(1);
		assertEquals("第一次画了全家福", shown.getString("messageContent"));
		assertEquals(2, shown.getDataItemArray("pic").size());
	}

	@Test
	public void publishNeedsTextOrPhotosAndAGroup() {
		login(PARENT);
		BabyGrowLogActivity log = openLog();
		((TopTitleView) log.findViewById(R.id.top_title_view)).getRightButton().performClick();
		PublishBabyGrowLogActivity publish = app.openStarted(PublishBabyGrowLogActivity.class);
		View send = ((TopTitleView) publish.findViewById(R.id.top_title_view)).getRightButton();

		send.performClick();
		// With neither text nor photos, the text-or-photo check refuses first.
		assertEquals("图片或文字，至少填一个", ShownTips.last());
		((EditText) publish.findViewById(R.id.item_edit_value)).setText("只有文字");
		shadowOf(Looper.getMainLooper()).idle();
		send.performClick();
		// Text alone passes that check, but a missing group still refuses.
		assertEquals("请选择分组", ShownTips.last());
		assertFalse(publish.isFinishing());
		assertTrue(records().isEmpty());
		// A parent picks no children: the record is the logged-in parent's child's.
		assertEquals(View.GONE, publish.findViewById(R.id.grow_log_choose_student_layout).getVisibility());
	}

	@Test
	public void parentDeletesOnlyOwnRecordsAndOnlyAfterTheConfirm() {
		recorded("老师记下的", "我记下的");
		BabyGrowLogActivity log = openLog();
		DataListView rows = rows(log);
		waitFor("the records", () -> rows.getDataCount() == 3);

		View teachers = rows.getAdapter().getView(2, null, rows);
		// The teacher's record hides its delete button as INVISIBLE, so the row keeps its layout.
		assertEquals(View.INVISIBLE, teachers.findViewById(R.id.item_delete).getVisibility());
		View mine = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.item_delete).getVisibility());

		// Cancelled: nothing goes.
		mine.findViewById(R.id.item_delete).performClick();
		com.zalvoria.libsv1.misc.dialog.BaseDialogActivity dialog = app.openStarted(com.zalvoria.libsv1.misc.dialog.BaseDialogActivity.class);
		dialog.findViewById(com.zalvoria.libsv1.R.id.base_dialog_activity_button_cancel).performClick();
		// After the cancel, both records are still on the server.
		assertEquals(2, records().size());

		mine.findViewById(R.id.item_delete).performClick();
		// Confirming the dialog lets the delete go through.
		app.answerDialog();
		waitFor("the delete", () -> "删除成功".equals(ShownTips.last()));
		// The list reloads from page one, its year heading first again.
		waitFor("the list without it", () -> rows.getDataCount() == 2);
		// The reload starts again at page one, so the year heading is rebuilt before the remaining
		// teacher's record.
		assertTrue(rows.getDataItem(0).getBool("isTitleYear"));
		assertEquals("老师记下的", rows.getDataItem(1).getString("messageContent"));
		assertEquals(1, records().size());
	}
}
