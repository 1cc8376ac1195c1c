/*
 * Covers praise, comments, replies and deletes on class-circle posts. One test sets up messages
 * through the API as the manager, then checks that the parent sees them in the new-message bar and
 * answers on the post's detail screen. The other test works in the feed itself: it praises,
 * comments, replies to another parent, deletes a comment and deletes the parent's own post. Each
 * step waits on the server's stored comments and on the rebound list rows.
 */
package com.zalvoria.libsv2.page.classcircle;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiPraise;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;
import com.zalvoria.testing.StandInApp;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class PostCommentsTest extends ClassCircleTestBase {

	/**
	 * The comment list stored on the given post on the server.
	 */
	private List<?> comments(String postId) {
		return (List<?>) mServer.getDb().get(postId).get("comments");
	}

	/**
	 * Types into the chat input and taps its send button; the detail screen and the feed both use
	 * these ids.
	 */
	private static void send(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.chat_page_chat_send_edittext)).setText(text);
		screen.findViewById(R.id.chat_page_chat_send_button).performClick();
	}

	/** The new-message bar over the feed: a friend's praise (its icon) and comment (its text) on my post; the post opens and takes my comment. */
	@Test
	public void parentSeesANewCommentAndAnswersIt() throws Exception {
		// two users in turn: the app's auto-login keeps a session of the last 15 minutes, so log in directly
		StandInApp.login(MANAGER, AppTestSupport.PASSWORD);
		// A praise and a comment on post 923, made through the API as the manager before the
		// parent logs in, give the two new messages the bar counts.
		assertFalse(ApiPraise.addPraise("923", "8").hasError);
		assertFalse(ApiCommon.addComment("8", "923", "画得真好").hasError);
		StandInApp.login(PARENT, AppTestSupport.PASSWORD);
		ClassCircleHomeActivity home = openHome();
		View bar = home.findViewById(R.id.new_message_button);
		waitFor(() -> shown(bar));
		assertEquals("2条新消息", text(home, R.id.new_message_content));
		bar.performClick();
		ClassCircleNewMessageActivity messages = app.openStarted(ClassCircleNewMessageActivity.class);
		// Tapping the bar hides it.
		assertFalse(shown(bar));
		DataListView rows = (DataListView) messages.findViewById(R.id.class_circle_listview);
		waitFor(() -> rows.getDataCount() == 2);
		// Row 0 is the comment, and row 1 is the praise, shown by its icon.
		assertEquals("小红爸爸", rows.getDataItem(0).getString("nickName"));
		assertEquals("画得真好", text(row(rows, 0), R.id.item_content));
		assertTrue(shown(row(rows, 1).findViewById(R.id.item_praise)));

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ClassCircleDetailActivity detail = app.openStarted(ClassCircleDetailActivity.class);
		waitFor(() -> text(detail, R.id.item_content).length() > 0);
		assertEquals("小明今天画了一幅画。", text(detail, R.id.item_content));
		DataListView list = (DataListView) detail.findViewById(R.id.item_comment_listview);
		assertEquals("画得真好", list.getDataItem(0).getString("content"));

		detail.findViewById(R.id.item_comment_button).performClick();
		// Popup row 1 opens the comment input; row 0 is praise, as the second test uses it.
		popupAction(1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_input_layout).getVisibility());
		// a blank comment is refused: nothing is shown as posted and the input stays open
		send(detail, "   ");
		// A blank comment shows 评论失败, keeps the input open and adds nothing to the list.
		waitFor(() -> "评论失败".equals(ShownTips.last()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_input_layout).getVisibility());
		assertEquals(1, list.getDataCount());
		send(detail, "谢谢！");
		// Two comments: the manager's plus this one.
		waitFor(() -> comments("923").size() == 2);
		waitFor(() -> list.getDataCount() == 2);
		assertEquals("谢谢！", list.getDataItem(1).getString("content"));
	}

	/**
	 * In the feed: praise the teacher's post, comment on it (blank text sends nothing), reply to
	 * another parent's comment by tapping it, delete my comment by tapping it, delete my own post.
	 */
	@Test
	public void parentPraisesCommentsRepliesAndDeletes() throws Exception {
		ClassCircleHomeActivity home = openHome(PARENT);
		DataListView feed = (DataListView) home.findViewById(R.id.class_circle_listview);
		// The feed holds post 923 at index 0 and the teacher's post 921 at index 1.
		assertEquals("921", feed.getDataItem(1).getString("id"));
		row(feed, 1).findViewById(R.id.item_comment_button).performClick();
		popupAction(0);
		// The feed row must reflect the praise before the server count is checked.
		waitFor(() -> feed.getDataCount() > 1 && feed.getDataItem(1).getDataItemArray("praises").size() == 1);
		assertEquals(1, ((List<?>) mServer.getDb().get("921").get("praises")).size());

		row(feed, 1).findViewById(R.id.item_comment_button).performClick();
		popupAction(1);
		View input = home.findViewById(R.id.comment_input_layout);
		assertTrue(shown(input));
		send(home, "   ");
		// The blank send leaves the input shown.
		waitFor(() -> shown(input));
		send(home, "学会了");
		// Post 921 already has one comment from another parent, so there are two after this one;
		// the input closes on success.
		waitFor(() -> comments("921").size() == 2 && !shown(input));

		DataListView comments = (DataListView) row(feed, 1).findViewById(R.id.item_comment_listview);
		assertEquals("小红爸爸", comments.getDataItem(0).getString("nickName"));
		row(comments, 0).findViewById(R.id.linearlayout_common_list).performClick();
		waitFor(() -> shown(input));
		// Tapping another user's comment reopens the input in reply mode, with a hint naming them.
		assertEquals("回复:小红爸爸", ((EditText) home.findViewById(R.id.chat_page_chat_send_edittext)).getHint().toString());
		send(home, "谢谢");
		waitFor(() -> comments("921").size() == 3);
		Map<?, ?> reply = (Map<?, ?>) comments("921").get(2);
		assertEquals("小红爸爸", reply.get("replyName"));
		// The reply stores the other parent's name and user id "133".
		assertEquals("133", reply.get("replyUserId"));
		waitFor(() -> feed.getDataCount() == 2 && feed.getDataItem(1).getDataItemArray("comments").size() == 3);

		comments = (DataListView) row(feed, 1).findViewById(R.id.item_comment_listview);
		assertEquals("学会了", comments.getDataItem(1).getString("content"));
		// Tapping the parent's own comment at index 1 asks to delete it, and answerDialog
		// confirms.
		row(comments, 1).findViewById(R.id.linearlayout_common_list).performClick();
		app.answerDialog();
		waitFor(() -> comments("921").size() == 2);
		// the feed reloads after the delete
		waitFor(() -> feed.getDataCount() == 2 && feed.getDataItem(1).getDataItemArray("comments").size() == 2);

		assertEquals("923", feed.getDataItem(0).getString("id"));
		// Only the parent's own post 923 shows a delete button; the teacher's post does not.
		View mine = row(feed, 0).findViewById(R.id.item_delete);
		assertTrue(shown(mine));
		assertFalse(shown(row(feed, 1).findViewById(R.id.item_delete)));
		mine.performClick();
		app.answerDialog();
		waitFor(() -> mServer.getDb().get("923") == null);
		assertNull(mServer.getDb().get("923"));
	}
}
