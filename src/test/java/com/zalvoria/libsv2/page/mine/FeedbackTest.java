/*
 * Drives the feedback wall reached from the Mine tab against the test server, and posts through
 * the app's own API calls as other users. It then checks both the screens and the server's
 * records. Each test opens the Mine tab first in openMine. post switches the logged-in user and
 * logs the seed parent back in before asserting, so later screens act as that parent. Records are
 * read back by id from app.server().getDb(), which lets a test confirm that a praise, comment or
 * delete reached the server as well as the screen.
 */
package com.zalvoria.libsv2.page.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoria.app_student.pages.mine.MineKit;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.classcircle.ClassCircleIssuePicActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;
import com.zalvoria.testing.StandInApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	/**
	 * The Mine tab activity opened before each test; openWall starts from it.
	 */
	private Activity mMine;

	@Before
	public void openMine() {
		mMine = MineKit.openMine(app);
	}

	/** Someone posts feedback through the app's call, as their own phone would; the seed parent is back after. */
	private String post(String phone, String text) {
		// ApiUser.addFeedback sends as whoever is logged in, so the poster must log in first.
		StandInApp.login(phone, AppTestSupport.PASSWORD);
		DataResult posted = ApiUser.addFeedback(text, phone, "", "", 1);
		// Restores the seed parent before the result is checked, so the screens opened next run as
		// that parent.
		StandInApp.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		assertTrue(posted.message, !posted.hasError);
		// The server's id for the new post, which record later uses to look the post up.
		return posted.detailinfo.getString("id");
	}

	/** The feedback wall as the seed parent opens it from the Mine tab. */
	private MineFeedbackActivity openWall() {
		return MineKit.openFromMine(app, mMine, "意见反馈", MineFeedbackActivity.class);
	}

	/**
	 * The server-side record stored under an id; the delete test waits for this to become null.
	 */
	private Map<String, Object> record(String id) {
		return app.server().getDb().get(id);
	}

	@Test
	public void postsFeedbackWithAPhotoFromTheCamera() {
		MineFeedbackActivity wall = openWall();
		wall.findViewById(R.id.button_postMessage).performClick();
		// Opens the posting choice popup and picks the photo option, which starts the picture post
		// screen.
		AppTestSupport.popupView().findViewById(R.id.textView_photo).performClick();
		ClassCircleIssuePicActivity post = app.openStarted(ClassCircleIssuePicActivity.class);
		TopTitleView title = (TopTitleView) post.findViewById(R.id.top_title_view);
		((EditText) post.findViewById(R.id.class_circle_issue_text)).setText("园门口的路灯坏了");
		// Sending text without any picture is refused with a tip, and the screen stays open.
		title.getRightButton().performClick();
		assertEquals("请选择图片", ShownTips.last());

		GridView grid = (GridView) post.findViewById(R.id.issue_mutil_pic_gridview);
		// Cell 0 of the picture grid opens a popup whose action 0 leads to the camera; takePhoto
		// then supplies the captured image.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppTestSupport.tapPopupAction(0);
		AppTestSupport.takePhoto(post, 400);
		// The grid grows from one cell to two once the photo has been uploaded.
		AppTestSupport.waitFor("the uploaded photo", () -> grid.getCount() == 2);
		title.getRightButton().performClick();
		AppTestSupport.waitFor("the feedback sent", post::isFinishing);

		Map<String, Object> sent = app.server().getDb().rows("feedback").get(0);
		assertEquals("园门口的路灯坏了", sent.get("content"));
		assertEquals(1, ((List<?>) sent.get("pic")).size());
		assertTrue(String.valueOf(sent.get("imgUrl")).startsWith("/files/"));
	}

	@Test
	public void readsTheWallThenPraisesAndCommentsOnAPost() {
		String id = post(AppTestSupport.PARENT2, "希望增加周末的课程");
		MineFeedbackActivity wall = openWall();
		ListView list = (ListView) wall.findViewById(R.id.mineFeedBackListView_listview);
		// The second parent's post is the one checked here.
		View row = AppTestSupport.row(list, 1, 1);
		assertEquals("希望增加周末的课程", ((TextView) row.findViewById(R.id.item_content)).getText().toString());
		// The delete button is gone on another user's post; the own-feedback test taps the same
		// button on the parent's post.
		assertEquals(View.GONE, row.findViewById(R.id.item_delete).getVisibility());

		row.findViewById(R.id.item_comment_button).performClick();
		// Action 0 of the comment popup praises and action 1 opens the comment input, as the steps
		// that follow show.
		AppTestSupport.tapPopupAction(0);
		// The list's own data must show exactly one praise on item 0 before the server record is
		// checked.
		AppTestSupport.waitFor("the praise", () -> ((DataListView) list).getDataCount() > 0 && ((DataListView) list).getDataItem(0).getDataItemArray("praises").size() == 1);
		assertEquals(1, ((List<?>) record(id).get("praises")).size());

		row.findViewById(R.id.item_comment_button).performClick();
		AppTestSupport.tapPopupAction(1);
		assertEquals(View.VISIBLE, wall.findViewById(R.id.comment_input_layout).getVisibility());
		((EditText) wall.findViewById(R.id.chat_page_chat_send_edittext)).setText("同意，周六上午最好");
		wall.findViewById(R.id.chat_page_chat_send_button).performClick();
		// The row's comment list must both be shown and hold one child, so the wait covers both.
		AppTestSupport.waitFor("the comment row", () -> row.findViewById(R.id.item_comment_listview).isShown()
				&& ((ListView) row.findViewById(R.id.item_comment_listview)).getChildCount() == 1);
		List<?> comments = (List<?>) record(id).get("comments");
		assertEquals("同意，周六上午最好", ((Map<?, ?>) comments.get(0)).get("content"));
	}

	@Test
	public void showsMyOwnFeedbackAndDeletesOne() {
		String id = post(AppTestSupport.PARENT, "孩子的课表打不开");
		MineFeedbackActivity wall = openWall();
		((TopTitleView) wall.findViewById(R.id.top_title_view)).getRightButton().performClick();
		MyFeekBackActivity mine = app.openStarted(MyFeekBackActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.my_feedback_dataListView);
		View row = AppTestSupport.row(list, 1, 1);
		assertEquals("孩子的课表打不开", ((TextView) row.findViewById(R.id.item_content)).getText().toString());

		row.findViewById(R.id.item_delete).performClick();
		// Deleting asks for confirmation first; answerDialog returns the dialog's message.
		assertEquals("确定删除吗？", app.answerDialog());
		AppTestSupport.waitFor("the post gone", () -> record(id) == null);
	}

	@Test
	public void opensANotificationOfACommentOnMyFeedback() {
		String id = post(AppTestSupport.PARENT, "能否增加英语课");
		// Logging in as the second parent makes the comment someone else's, which the wall then
		// reports as one new message.
		StandInApp.login(AppTestSupport.PARENT2, AppTestSupport.PASSWORD);
		ApiCommon.addComment("9", id, "我也想要");
		StandInApp.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		MineFeedbackActivity wall = openWall();
		TextView header = (TextView) wall.findViewById(R.id.new_message_content);
		AppTestSupport.waitFor("the new-message header", () -> header.isShown());
		assertEquals("1条新消息", header.getText().toString());

		wall.findViewById(R.id.new_message_button).performClick();
		MineFeedbackNewMessageActivity messages = app.openStarted(MineFeedbackNewMessageActivity.class);
		// The new-message row leads to the commented post's detail screen.
		AppTestSupport.tapRow((ListView) messages.findViewById(R.id.class_circle_listview), 1, 0);
		FeedBackDetailActivity detail = app.openStarted(FeedBackDetailActivity.class);
		TextView content = (TextView) detail.findViewById(R.id.item_content);
		AppTestSupport.waitFor("the post", () -> "能否增加英语课".equals(content.getText().toString()));

		detail.findViewById(R.id.item_comment_button).performClick();
		AppTestSupport.tapPopupAction(0);
		// Praising from the detail screen updates the same server record as praising from the
		// wall.
		AppTestSupport.waitFor("the praise", () -> ((List<?>) record(id).get("praises")).size() == 1);

		// a blank comment is refused: nothing is shown as posted and the input stays open
		detail.findViewById(R.id.item_comment_button).performClick();
		AppTestSupport.tapPopupAction(1);
		((EditText) detail.findViewById(R.id.chat_page_chat_send_edittext)).setText("   ");
		detail.findViewById(R.id.chat_page_chat_send_button).performClick();
		AppTestSupport.waitFor("the refusal", () -> "评论失败".equals(ShownTips.last()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_input_layout).getVisibility());
		// The one entry is the second parent's comment added before the screens opened, so the
		// blank comment added nothing.
		assertEquals(1, ((DataListView) detail.findViewById(R.id.item_comment_listview)).getDataCount());
	}
}
