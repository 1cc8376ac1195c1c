/*
 * Drives the class circle's chat pages as a parent, using helpers inherited from
 * ClassCircleTestBase, such as openHome, openModule, app.openStarted, row, shown and waitFor, plus
 * the rows stored by mServer. The first test opens the chat-objects page from the feed, picks a
 * teacher, and checks that a chat group with exactly two members was stored. The second follows a
 * poster's avatar to their posts and then to their details. Lists fill from server answers, so
 * each check waits for its data instead of reading it at once.
 */
package com.zalvoria.libsv2.page.classcircle;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.chat.ClassCircleAddTeacherActivity;
import com.zalvoria.libsv2.page.classcircle.chat.ClassCircleChatObjectsActivity;
import com.zalvoria.libsv2.page.classcircle.util.ClassCircleIndoorListView;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ChatObjectsTest extends ClassCircleTestBase {

	/** The feed's 聊天 module: the class's people to talk to; 添加 picks a teacher (none picked is refused) and starts the chat. */
	@Test
	public void parentPicksATeacherAndStartsAChat() throws Exception {
		// Module index 1 of the home page is expected to open ClassCircleChatObjectsActivity.
		ClassCircleChatObjectsActivity objects = openModule(openHome(PARENT), 1, ClassCircleChatObjectsActivity.class);
		TopTitleView title = (TopTitleView) objects.findViewById(R.id.top_title_view);
		// The main title's id comes from the libsv1 R class, because TopTitleView belongs to that
		// library.
		assertEquals("对话老师", ((TextView) title.findViewById(com.zalvoria.libsv1.R.id.base_top_title_main_title)).getText().toString());
		DataListView people = (DataListView) objects.findViewById(R.id.list_view);
		waitFor(() -> people.getDataCount() > 0);
		assertEquals("李老师", people.getDataItem(0).getString("nickName"));

		// The title's right button opens the add-teacher page.
		title.getRightButton().performClick();
		ClassCircleAddTeacherActivity add = app.openStarted(ClassCircleAddTeacherActivity.class);
		DataListView teachers = (DataListView) add.findViewById(R.id.teacherList_dataListView);
		waitFor(() -> teachers.getDataCount() == 1);
		// getView builds the row straight from the adapter, so the check does not wait for the
		// list to be laid out.
		TextView row = (TextView) teachers.getAdapter().getView(0, null, teachers).findViewById(R.id.item_name);
		assertEquals("(班主任)李芳", row.getText().toString());
		TopTitleView addTitle = (TopTitleView) add.findViewById(R.id.top_title_view);
		// Confirming before any teacher is picked only brings up the refusal tip awaited below.
		addTitle.getRightButton().performClick();
		waitFor(() -> "您还没有选取老师".equals(ShownTips.last()));

		// Tapping the row sets isChecked on its data item, and the next confirm then uses that
		// pick.
		teachers.performItemClick(teachers.getAdapter().getView(0, null, teachers), 0, 0);
		assertTrue(teachers.getDataItem(0).getBool("isChecked"));
		addTitle.getRightButton().performClick();
		waitFor(add::isFinishing);
		// Every stored group is scanned for one whose members are exactly the ids 132 and 131.
		boolean found = false;
		for (Map<String, Object> group : mServer.getDb().rows("chatgroup")) {
			List<?> members = (List<?>) group.get("members");
			found |= members.contains("132") && members.contains("131") && members.size() == 2;
		}
		assertTrue(found);
		// Only the add page finishes; the chat-objects page stays open.
		assertFalse(objects.isFinishing());
	}

	/** A poster's avatar in the feed opens their posts in the class (圈内发言); their avatar there opens their details. */
	@Test
	public void parentSeesAPersonsPostsAndDetails() throws Exception {
		ClassCircleHomeActivity home = openHome(PARENT);
		DataListView feed = (DataListView) home.findViewById(R.id.class_circle_listview);
		// Row 1 of the feed holds a post by 李老师, whose avatar is tapped next.
		assertEquals("李老师", feed.getDataItem(1).getString("nickName"));
		row(feed, 1).findViewById(R.id.item_headimg).performClick();
		ClassCircleIndoorSpeakActivity speak = app.openStarted(ClassCircleIndoorSpeakActivity.class);
		ClassCircleIndoorListView posts = (ClassCircleIndoorListView) speak.findViewById(R.id.datalistview_indoor);
		waitFor(() -> posts.getDataCount() > 0);
		assertEquals("李老师", text(speak, R.id.indoor_name));
		// Every post is scanned for the known content, so the check does not depend on its
		// position.
		boolean found = false;
		for (int i = 0; i < posts.getDataCount(); i++) {
			found |= "今天小朋友们学会了折纸。".equals(posts.getDataItem(i).getString("content"));
		}
		assertTrue(found);

		speak.findViewById(R.id.parents_image).performClick();
		MineFriendInfoActivity details = app.openStarted(MineFriendInfoActivity.class);
		// The list is looked up again on each poll, because the lookup can return null until the
		// page's list is in place.
		waitFor(() -> details.findViewById(R.id.mine_friend_manage_listview) != null
				&& ((DataListView) details.findViewById(R.id.mine_friend_manage_listview)).getDataCount() > 0);
		// the header is filled 200 ms after the list: let the main looper's clock run on
		AppTestSupport.waitWithClock("the header", () -> "李老师".equals(text(details, R.id.mine_friend_name)));
		// Details opened this way offer the go-to-chat button.
		assertTrue(shown(details.findViewById(R.id.go_to_chat_button)));
	}
}
