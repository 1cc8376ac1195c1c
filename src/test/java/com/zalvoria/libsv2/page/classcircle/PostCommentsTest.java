package com.zalvoria.libsv2.page.classcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCommon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class PostCommentsTest extends ClassCircleTestBase {

	private List<?> comments(String postId) {
		return (List<?>) mServer.getDb().get(postId).get("comments");
	}

	private static DataGridView grid(View view) {
		if (view instanceof DataGridView) {
			return (DataGridView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				DataGridView found = grid(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private ClassCircleDetailActivity openPost(Activity from, String id) throws Exception {
		ClassCircleDetailActivity.show(from, id);
		ClassCircleDetailActivity detail = next(from, ClassCircleDetailActivity.class);
		waitFor(() -> shown(detail.findViewById(R.id.class_circle_list_detail)));
		return detail;
	}

	/** The new-message bar's list: a friend's comment on my post; the post opens and takes my comment. */
	@Test
	public void parentSeesANewCommentAndAnswersIt() throws Exception {
		login(MANAGER);
		assertFalse(ApiCommon.addComment("8", "923", "画得真好").hasError);
		login(PARENT);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ClassCircleNewMessageActivity.show(home, CLASS_ID);
		ClassCircleNewMessageActivity messages = next(home, ClassCircleNewMessageActivity.class);
		DataListView rows = (DataListView) messages.findViewById(R.id.class_circle_listview);
		waitFor(() -> rows.getDataCount() == 1);
		assertEquals("小红爸爸", rows.getDataItem(0).getString("nickName"));
		assertEquals("画得真好", rows.getDataItem(0).getString("content"));

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ClassCircleDetailActivity detail = next(messages, ClassCircleDetailActivity.class);
		waitFor(() -> text(detail, R.id.item_content).length() > 0);
		assertEquals("小明今天画了一幅画。", text(detail, R.id.item_content));
		DataListView list = (DataListView) detail.findViewById(R.id.item_comment_listview);
		assertEquals("画得真好", list.getDataItem(0).getString("content"));

		detail.findViewById(R.id.item_comment_button).performClick();
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		DataGridView actions = grid(windows.getRootView(names[names.length - 1]));
		actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_input_layout).getVisibility());
		((EditText) detail.findViewById(R.id.chat_page_chat_send_edittext)).setText("谢谢！");
		detail.findViewById(R.id.chat_page_chat_send_button).performClick();
		waitFor(() -> comments("923").size() == 2);
		waitFor(() -> list.getDataCount() == 2);
		assertEquals("谢谢！", list.getDataItem(1).getString("content"));
	}

	/** A tap on my own comment asks and deletes it; a tap on another's asks the home page to reply to it. */
	@Test
	public void ownCommentIsDeletedOthersIsAnsweredByReply() throws Exception {
		login(PARENT);
		assertFalse(ApiCommon.addComment("8", "921", "学会了").hasError);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ClassCircleDetailActivity detail = openPost(home, "921");
		DataListView list = (DataListView) detail.findViewById(R.id.item_comment_listview);
		waitFor(() -> list.getDataCount() == 2);

		list.getAdapter().getView(0, null, list).findViewById(R.id.linearlayout_common_list).performClick();
		Intent reply = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("action.refresh.class_circle_new_message".equals(sent.getAction())) {
				reply = sent;
			}
		}
		assertEquals("小红爸爸", reply.getStringExtra("nickName"));
		assertEquals("133", reply.getStringExtra("userId"));
		assertEquals("921", reply.getStringExtra("relatedId"));
		assertEquals(2, comments("921").size());

		list.getAdapter().getView(1, null, list).findViewById(R.id.linearlayout_common_list).performClick();
		confirm(detail);
		waitFor(() -> comments("921").size() == 1);
		assertEquals("133", ((Map<?, ?>) comments("921").get(0)).get("userId"));
	}
}
