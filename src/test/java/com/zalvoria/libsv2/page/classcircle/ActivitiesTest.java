/*
 * Tests class-circle activities against the stub server mServer, first as a parent and then as a
 * manager. The parent signs up, praises, comments and shares; each praise and each comment closes
 * the detail page, so the test takes the newly started detail screen after each one. The manager
 * publishes a pinned activity with its fields validated in order, edits its title, unpins it and
 * deletes it, with server rows checked after each step.
 */
package com.zalvoria.libsv2.page.classcircle;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.testing.ShownTips;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ActivitiesTest extends ClassCircleTestBase {

	/**
	 * Returns the server's row for the id, or null once it is deleted, which is what the final
	 * delete check waits on.
	 */
	private Map<String, Object> activity(String id) {
		return mServer.getDb().get(id);
	}

	/** The feed's 班级活动: the class's activity opens; sign up, praise, comment (Enter sends) and share it. */
	@Test
	public void parentSignsUpPraisesCommentsAndShares() throws Exception {
		// The activities entry is module index 3 of the home.
		ClassCircleActivitiesListParentsActivity list = openModule(openHome(PARENT), 3, ClassCircleActivitiesListParentsActivity.class);
		DataListView rows = (DataListView) list.findViewById(R.id.listview);
		waitFor(() -> rows.getDataCount() == 1);
		assertEquals("班级秋游", rows.getDataItem(0).getString("title"));
		assertTrue(shown(list.findViewById(R.id.bannerLayout)));
		clickRow(rows, 0);
		ClassCircleActivitiesDetailForParentsActivity detail = app.openStarted(ClassCircleActivitiesDetailForParentsActivity.class);
		waitFor(() -> "报名".equals(text(detail, R.id.item_status)));
		assertEquals("植物园", text(detail, R.id.item_location));

		detail.findViewById(R.id.item_status).performClick();
		waitFor(() -> "已报名".equals(text(detail, R.id.item_status)));
		// Signing up stores the parent's id "132" in the activity's joins list.
		assertEquals(List.of("132"), activity("932").get("joins"));

		detail.findViewById(R.id.imageview_isPraise).performClick();
		// The praise closes this detail page, so the next checks use the detail screen started
		// after it.
		waitFor(detail::isFinishing);
		assertEquals(1, ((List<?>) activity("932").get("praises")).size());
		ClassCircleActivitiesDetailForParentsActivity praised = app.openStarted(ClassCircleActivitiesDetailForParentsActivity.class);
		// the praise row shows before the page's data comes; the button turns off with the data
		waitFor(() -> !praised.findViewById(R.id.imageview_isPraise).isEnabled());
		assertTrue(shown(praised.findViewById(R.id.linearlayout_praise)));

		EditText input = (EditText) praised.findViewById(R.id.editText_send);
		input.setText("一定参加");
		// Only a key-down Enter is sent, and it sends the comment.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(praised::isFinishing);
		assertEquals("一定参加", ((Map<?, ?>) ((List<?>) activity("932").get("comments")).get(0)).get("content"));
		ClassCircleActivitiesDetailForParentsActivity commented = app.openStarted(ClassCircleActivitiesDetailForParentsActivity.class);
		DataListView comments = (DataListView) commented.findViewById(R.id.textview_news_comment);
		waitFor(() -> comments.getDataCount() == 1);

		commented.findViewById(R.id.imageview_share).performClick();
		ShareActivity share = app.openStarted(ShareActivity.class);
		DataGridView targets = (DataGridView) share.findViewById(R.id.share_dialog_gridview);
		// The share grid offers four targets.
		assertEquals(4, targets.getDataCount());
		targets.performItemClick(targets.getAdapter().getView(1, null, targets), 1, 1);
		waitFor(share::isFinishing);
		// Target 1 needs an app that is absent, so the share page closes and shows a tip.
		assertEquals("您还没有安装微信", ShownTips.last());
	}

	/** With the manage flag: publish an activity pinned to the top (its fields checked in order), edit its title, unpin it, delete it. */
	@Test
	public void managerPublishesEditsAndDeletesAnActivity() throws Exception {
		ClassCircleActivitiesListParentsActivity parents = openModule(openHome(MANAGER), 3, ClassCircleActivitiesListParentsActivity.class);
		TopTitleView title = (TopTitleView) parents.findViewById(R.id.top_title_view);
		// The right button reads 管理 only for a manager, once the page has loaded.
		waitFor(() -> "管理".equals(title.getRightButton().getText().toString()));
		title.getRightButton().performClick();
		ClassCircleActivitiesManageListActivity manage = app.openStarted(ClassCircleActivitiesManageListActivity.class);
		DataListView rows = (DataListView) manage.findViewById(R.id.listview);
		waitFor(() -> rows.getDataCount() == 1);

		((TopTitleView) manage.findViewById(R.id.top_title_view)).getRightButton().performClick();
		ClassCircleNewOrEditActivity form = app.openStarted(ClassCircleNewOrEditActivity.class);
		TopTitleView formTitle = (TopTitleView) form.findViewById(R.id.top_title_view);
		((EditText) form.findViewById(R.id.edittext_content)).setText("带上水和帽子。");
		// Content alone is refused because the title is checked first.
		form.findViewById(R.id.publish_button).performClick();
		assertEquals("请输入活动标题", ShownTips.last());
		((EditText) form.findViewById(R.id.edittext_title)).setText("亲子植树");
		DataListView fields = (DataListView) form.findViewById(R.id.list_view);
		clickRow(fields, 0);
		typeInPopup("后山");
		form.findViewById(R.id.publish_button).performClick();
		// With title and location set, the next missing field is the start time.
		assertEquals("请选择活动开始时间", ShownTips.last());
		clickRow(fields, 1);
		// The date pickers take year, month, day and hour; the start is saved with zero minutes as
		// "2031-03-12 09:00".
		pickDateTime(2031, 3, 12, 9);
		clickRow(fields, 2);
		pickDateTime(2031, 3, 12, 11);
		clickRow(fields, 3);
		pickDateTime(2031, 3, 10, 18);
		clickRow(fields, 4);
		// The value typed for row 4 is saved as headCount "20".
		typeInPopup("20");
		form.findViewById(R.id.to_top).performClick();
		form.findViewById(R.id.publish_button).performClick();
		waitFor(form::isFinishing);
		List<Map<String, Object>> all = mServer.getDb().rows("activity");
		// The newest activity is the last server row.
		Map<String, Object> added = all.get(all.size() - 1);
		assertEquals("亲子植树", added.get("title"));
		assertEquals("2031-03-12 09:00", added.get("startDateStr"));
		assertEquals("20", added.get("headCount"));
		// Pinning with to_top saves rank 1.
		assertEquals(1, added.get("rank"));

		app.backOn(manage);
		// The list reloads with the new pinned activity first.
		waitFor(() -> rows.getDataCount() == 2 && "亲子植树".equals(rows.getDataItem(0).getString("title")));
		row(rows, 0).findViewById(R.id.textview_edit).performClick();
		ClassCircleNewOrEditActivity edit = app.openStarted(ClassCircleNewOrEditActivity.class);
		EditText editTitle = (EditText) edit.findViewById(R.id.edittext_title);
		waitFor(() -> "亲子植树".equals(editTitle.getText().toString()));
		editTitle.setText("亲子植树节");
		edit.findViewById(R.id.publish_button).performClick();
		waitFor(edit::isFinishing);
		// added is the live server row, so the edit shows in it directly, and the start time stays
		// as it was.
		assertEquals("亲子植树节", added.get("title"));
		assertEquals("2031-03-12 09:00", added.get("startDateStr"));

		app.backOn(manage);
		waitFor(() -> rows.getDataCount() == 2 && "亲子植树节".equals(rows.getDataItem(0).getString("title")));
		// 已置顶 is a toggle: the pinned row comes off the top
		row(rows, 0).findViewById(R.id.textview_top).performClick();
		waitFor(() -> "已取消置顶".equals(ShownTips.last()));
		// Unpinning saves rank 0.
		assertEquals(0, added.get("rank"));
		waitFor(() -> rows.getDataCount() == 2 && "置顶".equals(text(row(rows, 0), R.id.textview_top)));
		row(rows, 0).findViewById(R.id.textview_end).performClick();
		// The end button asks for confirmation, and answering the dialog lets the delete go
		// through.
		app.answerDialog();
		waitFor(() -> activity(String.valueOf(added.get("id"))) == null);
		assertNull(activity(String.valueOf(added.get("id"))));
	}
}
