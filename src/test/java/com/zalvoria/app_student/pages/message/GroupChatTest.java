/*
 * Group chat flows for the seed parent. The first test makes the teacher a friend over HTTP,
 * creates a group with the other parent and opens its manage page. From there it adds the teacher,
 * renames the group, sets a nickname and removes the teacher, then checks the server's chatgroup
 * row. The second test seeds twelve messages from the other parent, opens that group's chat and
 * pages back through its history. It then sends a text and reloads with 只看老师. Screens are reached
 * through the intents that earlier taps started, so the steps must keep their order.
 */
package com.zalvoria.app_student.pages.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.contact.AddGroupUserActivity;
import com.zalvoria.libsv2.page.mine.contact.CreateGroupActivity;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.page.sns.GroupManageAvtivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void startsAGroupChatThenAddsRenamesNicknamesAndRemoves() throws Exception {
		// The teacher became a friend earlier.
		MessagesTesting.postAs(app, AppTestSupport.PARENT, "group/addFriend", "friendUserId", "131");
		MineContactsActivity contacts = MessagesTesting.contacts(app, MessagesTesting.startApp(app));
		// The top right button opens a popup whose first action starts group creation.
		contacts.findViewById(R.id.base_top_right_imagebutton).performClick();
		AppTestSupport.tapPopupAction(0);
		CreateGroupActivity create = app.openStarted(CreateGroupActivity.class);
		final DataListView friends = (DataListView) create.findViewById(R.id.create_group_list_view);
		// A child count of at least 4 makes sure the rows are laid out before they are clicked by
		// index.
		AppTestSupport.waitWithClock("the friends", () -> friends.getDataCount() == 4 && friends.getChildCount() >= 4);
		View confirm = create.findViewById(R.id.base_top_right_button);
		confirm.performClick();
		// Confirming with no friend checked only shows this tip; the page stays open.
		assertEquals("未选择好友~", ShownTips.last());

		// Rows: L, 李老师, X, 小红爸爸.
		friends.getChildAt(3).findViewById(R.id.check_box_layout).performClick();
		// The confirm button counts the checked friends.
		assertEquals("确定(1)", ((TextView) confirm).getText().toString());
		confirm.performClick();
		// The create page finishes once the group exists, and the chat it started is opened next.
		AppTestSupport.waitWithClock("the new group", () -> create.isFinishing());
		ChatAvtivity chat = app.openStarted(ChatAvtivity.class);
		TextView title = (TextView) chat.findViewById(R.id.base_top_title_main_title);
		// A new group's title joins its members' names with 、.
		assertEquals("小明妈妈、小红爸爸", title.getText().toString());

		title.performClick();
		// The manage page is built from the started intent with a controller, so that it can be
		// paused and resumed later to reload its members.
		Intent manageIntent = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		ActivityController<GroupManageAvtivity> manageController = Robolectric.buildActivity(GroupManageAvtivity.class, manageIntent).setup();
		GroupManageAvtivity manage = manageController.get();
		final DataGridView members = (DataGridView) manage.findViewById(R.id.group_member_photo);
		// Two members, then the add and remove tiles of the group's owner.
		AppTestSupport.waitWithClock("the members", () -> members.getDataCount() == 4 && members.getChildCount() == 4);

		// Tile 2, right after the two members, is the add tile.
		members.performItemClick(members.getChildAt(2), 2, 2);
		AddGroupUserActivity add = app.openStarted(AddGroupUserActivity.class);
		final DataListView addList = (DataListView) add.findViewById(R.id.add_group_user_list_view);
		AppTestSupport.waitWithClock("the friends to add", () -> addList.getDataCount() == 4 && addList.getChildCount() >= 4);
		// Row 3, 小红爸爸, is already a member, so its checkbox is disabled; row 1 is the teacher.
		assertFalse(addList.getChildAt(3).findViewById(R.id.item_checkbox).isEnabled());
		addList.getChildAt(1).findViewById(R.id.check_box_layout).performClick();
		add.findViewById(R.id.base_top_right_button).performClick();
		AppTestSupport.waitWithClock("the added member", () -> add.isFinishing());
		// Pausing and resuming makes the manage page reload its members; without this the count
		// below would never change.
		manageController.pause().resume();
		// Five tiles: three members plus the add and remove tiles.
		AppTestSupport.waitWithClock("three members", () -> members.getDataCount() == 5 && members.getChildCount() == 5);

		final DataListView rows = (DataListView) manage.findViewById(R.id.group_manage_listview);
		// Row 0 renames the group and row 1 sets the user's own nickname; each opens an input
		// popup.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		answerPopup("周末郊游群");
		final TextView manageTitle = (TextView) manage.findViewById(R.id.base_top_title_main_title);
		AppTestSupport.waitWithClock("the new name", () -> "周末郊游群".equals(manageTitle.getText().toString()));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		answerPopup("小明妈");
		AppTestSupport.waitWithClock("my nickname", () -> "小明妈".equals(AppTestSupport.text(rows.getChildAt(1), R.id.item_value)));

		// Remove mode, then the teacher's tile.
		members.performItemClick(members.getChildAt(4), 4, 4);
		// In remove mode the first tile shows no delete icon, while the third tile does.
		AppTestSupport.waitWithClock("remove mode", () -> members.getChildAt(0).findViewById(R.id.group_manage_delete_user_icon).getVisibility() == View.GONE
				&& members.getChildAt(2).findViewById(R.id.group_manage_delete_user_icon).getVisibility() == View.VISIBLE);
		// The teacher is found by userId "131" and not by a fixed index, because the tile order
		// comes from the server's member list.
		int teacher = -1;
		for (int i = 0; i < members.getDataCount(); i++) {
			if ("131".equals(members.getDataItem(i).getString("userId"))) {
				teacher = i;
			}
		}
		members.performItemClick(members.getChildAt(teacher), teacher, teacher);
		AppTestSupport.waitWithClock("the removal", () -> members.getDataCount() == 2);

		// The loop keeps the last chatgroup row, which is the group this test created.
		Map<String, Object> group = null;
		for (Map<String, Object> g : app.server().getDb().rows("chatgroup")) {
			group = g;
		}
		assertEquals("周末郊游群", group.get("name"));
		assertEquals(2, ((List<?>) group.get("members")).size());
		// Nicknames are keyed by user id; "132" is the seed parent.
		assertEquals("小明妈", ((Map<?, ?>) group.get("nickNames")).get("132"));
	}

	@Test
	public void loadsOlderMessagesOfAGroupChatUntilThereAreNoMore() throws Exception {
		// PARENT2 creates the group with the seed parent, and the reply's detailinfo carries the
		// new group's id.
		JSONObject group = MessagesTesting.postAs(app, AppTestSupport.PARENT2, "group/createGroup", "groupUserId", "132");
		String groupId = group.getJSONObject("detailinfo").getString("id");
		// Twelve texts, 第1条 to 第12条, in send order.
		for (int i = 1; i <= 12; i++) {
			MessagesTesting.postAs(app, AppTestSupport.PARENT2, "sns/sendMsg", "groupId", groupId, "content", "第" + i + "条", "contentType", "1");
		}
		// 我的群 in the contacts, the group's page, 进入群聊.
		MineContactsActivity contacts = MessagesTesting.contacts(app, MessagesTesting.startApp(app));
		((ViewGroup) contacts.findViewById(R.id.tab_bar)).getChildAt(1).findViewById(R.id.tab_item_title).performClick();
		AppTestSupport.tapRow((DataListView) contacts.findViewById(R.id.mine_contacts_my_group), 1, 0);
		GroupManageAvtivity manage = app.openStarted(GroupManageAvtivity.class);
		((TopTitleView) manage.findViewById(R.id.top_title_view)).getRightButton().performClick();
		ChatAvtivity chat = app.openStarted(ChatAvtivity.class);
		final DataListView list = (DataListView) chat.findViewById(R.id.wechat_listview);
		// The first load shows the newest ten, 第3条 to 第12条, so item 0 is 第3条.
		AppTestSupport.waitWithClock("the last ten", () -> list.getDataCount() == 10);
		assertEquals("第3条", list.getDataItem(0).getString("content"));
		// A group chat's top right button offers 只看老师.
		assertEquals("只看老师", ((TextView) chat.findViewById(R.id.base_top_right_button)).getText().toString());

		View swipe = chat.findViewById(R.id.swipe_container);
		pullDownFromTheTop(list, swipe);
		// One pull loads the remaining two: 12 in all, with 第1条 first.
		AppTestSupport.waitWithClock("the older ones", () -> list.getDataCount() == 12);
		assertEquals("第1条", list.getDataItem(0).getString("content"));
		pullDownFromTheTop(list, swipe);
		// A further pull finds nothing older and only shows a tip.
		assertEquals("没有消息记录了", ShownTips.last());

		// a text sent, then 只看老师: the history reloads, the emptied text is not sent again
		((EditText) chat.findViewById(R.id.chat_page_chat_send_edittext)).setText("收到");
		chat.findViewById(R.id.chat_page_chat_send_button).performClick();
		AppTestSupport.waitWithClock("the text", () -> list.getDataCount() == 13);
		chat.findViewById(R.id.base_top_right_button).performClick();
		// The reload shows the newest ten of thirteen, 第4条 to 第12条 and then 收到, so 收到 is at index
		// 9 and a resend would make it eleven.
		AppTestSupport.waitWithClock("the history", () -> list.getDataCount() == 10);
		assertEquals("收到", list.getDataItem(9).getString("content"));
	}

	/** Scrolls back to the first message and pulls the list down. */
	private static void pullDownFromTheTop(final DataListView list, View view) {
		// Pulling down only loads older messages when the list is at its top, so the test scrolls
		// there and waits first.
		list.setSelection(0);
		AppTestSupport.waitWithClock("the top", () -> list.getFirstVisiblePosition() == 0);
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp; the finger moves from y 10 to y 400, a 390 px drag
		// down.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Types into the input popup shown last and taps its OK. */
	private static void answerPopup(String text) {
		((EditText) AppTestSupport.popupView().findViewById(R.id.popup_edittext)).setText(text);
		// The popup's input is filled before OK is tapped, so the text is in place when the popup
		// reads it.
		AppTestSupport.popupView().findViewById(R.id.popup_ok).performClick();
	}
}
