package com.zalvoria.app_student.pages.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.app_student.constant.AppConfig;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.libsv2.setting.ListViewDefaultCellProvider;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class ContactsTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void setUp() {
		LocalSettings.setAppSettingsHandler(new AppConfig());
		DataListCellCenter.setDefaultCellProvider(new ListViewDefaultCellProvider());
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
	}

	@Test
	public void listsFriendsAndGroupsAndEditsAFriendsRemark() {
		MineContactsActivity contacts = app.start(MineContactsActivity.class, null);
		final DataListView friends = (DataListView) contacts.findViewById(R.id.mine_contacts_my_friend);
		final DataListView groups = (DataListView) contacts.findViewById(R.id.mine_contacts_my_group);
		MessagesTesting.waitFor("the friends", () -> friends.getDataCount() == 1 && friends.getChildCount() >= 1);
		assertEquals("小红爸爸", ((TextView) friends.getChildAt(0).findViewById(R.id.group_name)).getText().toString());
		assertEquals(View.GONE, groups.getVisibility());

		friends.performItemClick(friends.getChildAt(0), 0, 0);
		MineFriendInfoActivity profile = app.openStarted(MineFriendInfoActivity.class);
		final DataListView rows = (DataListView) profile.findViewById(R.id.mine_friend_manage_listview);
		// The header (photo and name), then remark, points and home page.
		final TextView name = (TextView) profile.findViewById(R.id.mine_friend_name);
		MessagesTesting.waitFor("the profile", () -> rows.getDataCount() == 3 && rows.getChildCount() >= 4 && "小红爸爸".equals(name.getText().toString()));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		PopupWindow popup = shadowOf(AppMain.getApp()).getLatestPopupWindow();
		assertEquals("修改好友的备注", ((TextView) popup.getContentView().findViewById(R.id.popup_title)).getText().toString());
		((EditText) popup.getContentView().findViewById(R.id.popup_edittext)).setText("小红他爸");
		popup.getContentView().findViewById(R.id.popup_ok).performClick();
		MessagesTesting.waitFor("the remark", () -> "小红他爸".equals(((TextView) rows.getChildAt(1).findViewById(R.id.item_value)).getText().toString()));

		String remark = null;
		for (Map<String, Object> f : app.server().getDb().rows("friend")) {
			if ("132".equals(String.valueOf(f.get("userId")))) {
				remark = String.valueOf(f.get("remark"));
			}
		}
		assertEquals("小红他爸", remark);
	}
}
