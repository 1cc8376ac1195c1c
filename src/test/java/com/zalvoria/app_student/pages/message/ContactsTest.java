/*
 * Checks the seed parent's contacts screen. The friend list shows one friend, 小红爸爸, and the group
 * list stays hidden until its tab is chosen. A remark is edited through the friend's profile popup
 * and must reach both the profile row and the server's stored record. The group tab then shows its
 * empty-list hint.
 */
package com.zalvoria.app_student.pages.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void listsFriendsAndEditsAFriendsRemark() throws Exception {
		MineContactsActivity contacts = MessagesTesting.contacts(app, MessagesTesting.startApp(app));
		DataListView friends = (DataListView) contacts.findViewById(R.id.mine_contacts_my_friend);
		// Gets the friend list's first row, once it is laid out, before its name is read.
		AppTestSupport.row(friends, 1, 0);
		assertEquals("小红爸爸", AppTestSupport.text(friends.getChildAt(0), R.id.group_name));
		// While the friend tab is selected, the group list is GONE.
		assertEquals(View.GONE, contacts.findViewById(R.id.mine_contacts_my_group).getVisibility());

		AppTestSupport.tapRow(friends, 1, 0);
		MineFriendInfoActivity profile = app.openStarted(MineFriendInfoActivity.class);
		DataListView rows = (DataListView) profile.findViewById(R.id.mine_friend_manage_listview);
		// The header (photo and name), then remark, points and home page.
		TextView name = (TextView) profile.findViewById(R.id.mine_friend_name);
		// There are three data rows but at least four children, because the header is a child as
		// well; the name check proves the profile's data has loaded.
		AppTestSupport.waitWithClock("the profile", () -> rows.getDataCount() == 3 && rows.getChildCount() >= 4 && "小红爸爸".equals(name.getText().toString()));
		// Index 1 is the remark row, the first row after the header.
		AppTestSupport.tapRow(rows, 3, 1);
		assertEquals("修改好友的备注", AppTestSupport.text(AppTestSupport.popupView(), R.id.popup_title));
		((EditText) AppTestSupport.popupView().findViewById(R.id.popup_edittext)).setText("小红他爸");
		AppTestSupport.popupView().findViewById(R.id.popup_ok).performClick();
		AppTestSupport.waitWithClock("the remark", () -> "小红他爸".equals(AppTestSupport.text(rows.getChildAt(1), R.id.item_value)));

		// Checking the server's record proves the popup's OK saved the remark and did not only
		// change the screen.
		Map<String, Object> friend = app.server().getDb().get("151");
		assertEquals("小红他爸", friend.get("remark"));

		AppTestSupport.withText(contacts.findViewById(R.id.tab_bar), "我的群").performClick();
		DataListView groups = (DataListView) contacts.findViewById(R.id.mine_contacts_my_group);
		// An empty group list shows a single row that carries this hint.
		AppTestSupport.waitFor("no groups yet", () -> "您暂时还没加入任何群，别低调了，去爆发你的小宇宙吧。".equals(AppTestSupport.text(groups.getChildAt(0), R.id.item_text)));
	}
}
