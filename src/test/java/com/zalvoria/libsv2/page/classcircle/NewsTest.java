/*
 * Covers the class news module, entry 4 of the feed's module grid. A parent reads, praises and
 * comments on news, and a manager publishes, edits and deletes it through the managing list.
 * Praising, commenting and publishing each finish their screen, so the test waits for that and
 * then picks up the next started activity. Results are checked on the server's stored rows as well
 * as on screen.
 */
package com.zalvoria.libsv2.page.classcircle;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.widget.EditText;

import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleBuildNewsActivity;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsDetailsActivity;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsListActivity;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsListParentsActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class NewsTest extends ClassCircleTestBase {

	/**
	 * Looks a row up by id in the server's database. String.valueOf lets callers pass the id as it
	 * is stored, so the last test can pass added.get("id") directly; after deletion the lookup
	 * gives null.
	 */
	private Map<String, Object> news(Object id) {
		return mServer.getDb().get(String.valueOf(id));
	}

	/** The feed's 班级新闻: the class's news opens from its row; praise it and comment on it (Enter sends). */
	@Test
	public void parentReadsPraisesAndCommentsNews() throws Exception {
		ClassCircleNewsListParentsActivity list = openModule(openHome(PARENT), 4, ClassCircleNewsListParentsActivity.class);
		DataListView rows = (DataListView) list.findViewById(R.id.news_parents_datalistview);
		// The seeded class has one news item, whose id is 931 in the praise check below.
		waitFor(() -> rows.getDataCount() == 1);
		row(rows, 0).findViewById(R.id.class_circle_parents_list_cell).performClick();
		ClassCircleNewsDetailsActivity detail = app.openStarted(ClassCircleNewsDetailsActivity.class);
		waitFor(() -> "班级种植角".equals(text(detail, R.id.textview_news_title)));
		assertEquals("小一班的种植角发芽了。", text(detail, R.id.textview_news_details));

		// Praising finishes the detail screen and starts a new one, so the new instance is opened
		// rather than reading the old screen.
		detail.findViewById(R.id.imageview_isPraise).performClick();
		waitFor(detail::isFinishing);
		assertEquals(1, ((List<?>) news("931").get("praises")).size());
		ClassCircleNewsDetailsActivity praised = app.openStarted(ClassCircleNewsDetailsActivity.class);
		waitFor(() -> shown(praised.findViewById(R.id.linearlayout_praise)));

		EditText input = (EditText) praised.findViewById(R.id.editText_send);
		input.setText("真好");
		// Only an Enter key-down is dispatched, and no send button is tapped; the field sends the
		// comment on that key.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(praised::isFinishing);
		ClassCircleNewsDetailsActivity commented = app.openStarted(ClassCircleNewsDetailsActivity.class);
		DataListView comments = (DataListView) commented.findViewById(R.id.textview_news_comment);
		waitFor(() -> comments.getDataCount() == 1);
		assertEquals("真好", comments.getDataItem(0).getString("content"));
	}

	/** With the manage flag: publish news (a photo needed), edit its title, remove a photo and add one from the album and one from the camera (the other kept), delete it. */
	@Test
	public void managerPublishesEditsAndDeletesNews() throws Exception {
		ClassCircleNewsListParentsActivity parents = openModule(openHome(MANAGER), 4, ClassCircleNewsListParentsActivity.class);
		TopTitleView title = (TopTitleView) parents.findViewById(R.id.top_title_view);
		// The right button reads 管理 only after the manage flag has loaded, so the test waits for
		// that text before tapping it.
		waitFor(() -> "管理".equals(title.getRightButton().getText().toString()));
		title.getRightButton().performClick();
		ClassCircleNewsListActivity manage = app.openStarted(ClassCircleNewsListActivity.class);
		DataListView rows = (DataListView) manage.findViewById(R.id.listview);
		waitFor(() -> rows.getDataCount() == 1);

		((TopTitleView) manage.findViewById(R.id.top_title_view)).getRightButton().performClick();
		ClassCircleBuildNewsActivity build = app.openStarted(ClassCircleBuildNewsActivity.class);
		((EditText) build.findViewById(R.id.edittext_title)).setText("新书角");
		((EditText) build.findViewById(R.id.edittext_comments)).setText("班里来了二十本新绘本。");
		build.findViewById(R.id.relase_news_btn).performClick();
		// Publishing without a picture shows this tip and stays on the screen.
		assertEquals("请添加图片", ShownTips.last());
		pickPhotos(build, "course.png", "placeholder.png");
		build.findViewById(R.id.relase_news_btn).performClick();
		waitFor(build::isFinishing);
		List<Map<String, Object>> all = mServer.getDb().rows("activity");
		// The new item is the last row of the "activity" table.
		Map<String, Object> added = all.get(all.size() - 1);
		assertEquals("新书角", added.get("title"));
		assertEquals("1", added.get("type"));
		assertEquals(2, ((List<?>) added.get("pic")).size());
		// Picture 1 (placeholder.png) survives the edit; once tile 0 is deleted, it becomes the
		// first stored picture.
		Object kept = ((List<?>) added.get("pic")).get(1);

		app.backOn(manage);
		waitFor(() -> rows.getDataCount() == 2 && "新书角".equals(rows.getDataItem(0).getString("title")));
		row(rows, 0).findViewById(R.id.textview_edit).performClick();
		ClassCircleBuildNewsActivity edit = app.openStarted(ClassCircleBuildNewsActivity.class);
		EditText editTitle = (EditText) edit.findViewById(R.id.edittext_title);
		waitFor(() -> "新书角".equals(editTitle.getText().toString()));
		editTitle.setText("新书角开张");
		DataGridView tiles = (DataGridView) edit.findViewById(R.id.issue_mutil_pic_gridview);
		// Three tiles: the two stored pictures plus the trailing add tile, which pickPhotos taps
		// as the last tile.
		waitFor(() -> tiles.getDataCount() == 3);
		tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.item_delete).performClick();
		waitFor(() -> tiles.getDataCount() == 2);
		pickPhotos(edit, "school.png");
		// After the delete and the album pick, the tiles are the kept picture, school.png and the
		// add tile at index 2. Popup row 0 is the camera.
		tiles.performItemClick(tiles.getAdapter().getView(2, null, tiles), 2, 2);
		popupAction(0);
		AppTestSupport.takePhoto(edit, 400);
		// Four tiles: kept picture, school.png, camera photo and the add tile, so three pictures
		// are saved.
		waitFor(() -> tiles.getDataCount() == 4);
		edit.findViewById(R.id.relase_news_btn).performClick();
		waitFor(edit::isFinishing);
		// The edit updates the same stored row that added refers to, so no new lookup is needed to
		// see the new title and pictures.
		assertEquals("新书角开张", added.get("title"));
		assertEquals(3, ((List<?>) added.get("pic")).size());
		assertEquals(kept, ((List<?>) added.get("pic")).get(0));

		app.backOn(manage);
		waitFor(() -> rows.getDataCount() == 2 && "新书角开张".equals(rows.getDataItem(0).getString("title")));
		// The row's textview_end asks to delete, and answerDialog confirms it.
		row(rows, 0).findViewById(R.id.textview_end).performClick();
		app.answerDialog();
		waitFor(() -> news(added.get("id")) == null);
		assertNull(news(added.get("id")));
		// Deleting leaves the managing list open.
		assertFalse(manage.isFinishing());
	}
}
