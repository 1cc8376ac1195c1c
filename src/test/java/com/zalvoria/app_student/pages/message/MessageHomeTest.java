/*
 * Tests the garden home's message tab: a conversation written by another parent is listed with its
 * name and last message, and a pushed message shows the tab badge until going back to the tab
 * reloads the list. MessagesTesting seeds the conversation and starts the app, postAs stores the
 * new message on the server, and push delivers the notice for that conversation.
 */
package com.zalvoria.app_student.pages.message;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.view.View;

import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageHomeTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void listsConversationsAndBadgesAPushedMessageUntilTheListReloads() throws Exception {
		// The returned conversation id is later reused both to post into and to push for the same
		// conversation.
		String conversation = MessagesTesting.friendWrites(app, "你好");
		GardenHomeActivity home = MessagesTesting.startApp(app);
		DataListView list = MessagesTesting.messageTab(home);
		// The wait needs both the data count and the laid-out child count, so getChildAt(0) below
		// is not null.
		AppTestSupport.waitFor("the conversation", () -> list.getDataCount() == 1 && list.getChildCount() == 1);
		assertEquals("小红爸爸", text(list.getChildAt(0), R.id.item_chat_object_name));
		assertEquals("你好", text(list.getChildAt(0), R.id.item_chat_content));
		View badge = home.findViewById(R.id.garden_home_tabhost_message_popup);
		assertEquals(View.GONE, badge.getVisibility());

		// The message is stored on the server before the push, so the reload that follows finds it
		// as the latest content.
		MessagesTesting.postAs(app, AppTestSupport.PARENT2, "sns/sendMsg", "groupId", conversation, "content", "在吗", "contentType", "1");
		// as in a release build, which does not allow debugging
		AppTestSupport.app().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		// The badge is checked straight after the push, with no wait in between.
		MessagesTesting.push(conversation);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Back on the tab, the list reloads with the new message and the badge goes.
		home.findViewById(R.id.garden_home_tabhost_indexhome).performClick();
		MessagesTesting.messageTab(home);
		// The reload is done once row 0 shows the pushed content instead of the first message.
		AppTestSupport.waitFor("the reload", () -> "在吗".equals(text(list.getChildAt(0), R.id.item_chat_content)));
		assertEquals(View.GONE, badge.getVisibility());
	}
}
