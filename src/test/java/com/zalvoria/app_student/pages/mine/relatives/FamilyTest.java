/*
 * A Robolectric test covers the family circle under Mine. The list shows the logged-in parent, and
 * a new member is added. Adding is refused until a nickname is typed; after the save an invite
 * popup appears and the new member is looked up in the server's relative table. The popup's first
 * action then hands a share message to the WeChat SDK, whose title, text and link are checked.
 */
package com.zalvoria.app_student.pages.mine.relatives;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.mine.MineKit;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.share.ShareActivityTest;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void listsTheFamilyAndAddsAMemberThenOffersTheInvite() {
		MineFamilyHomeActivity family = MineKit.openFromMine(app, MineKit.openMine(app), "亲友圈", MineFamilyHomeActivity.class);
		ListView list = (ListView) family.findViewById(R.id.mine_relative_circle_home_listview);
		// The first row is the logged-in parent, shown as 妈妈 with the parent's phone.
		View me = AppTestSupport.row(list, 1, 0);
		assertEquals("妈妈", ((TextView) me.findViewById(R.id.relative_name)).getText().toString());
		assertEquals(AppTestSupport.PARENT, ((TextView) me.findViewById(R.id.relative_phone)).getText().toString());

		((TopTitleView) family.findViewById(R.id.top_title_view)).getRightButton().performClick();
		AddFamilyMemberActivity add = app.openStarted(AddFamilyMemberActivity.class);
		TopTitleView title = (TopTitleView) add.findViewById(R.id.top_title_view);
		((EditText) add.findViewById(R.id.friends_phone_edittext)).setText("13900000009");
		// A phone without a nickname is refused with a dialog asking for one.
		title.getRightButton().performClick();
		assertEquals("请输入称呼", app.answerDialog());

		((EditText) add.findViewById(R.id.friends_nickname_edittext)).setText("外婆");
		// item_open is tapped before saving, and the stored member then has relativeFlag true.
		add.findViewById(R.id.item_open).performClick();
		title.getRightButton().performClick();
		AppTestSupport.waitFor("the invite popup", () -> {
			android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(AppTestSupport.app()).getLatestPopupWindow();
			return popup != null && popup.isShowing();
		});
		Map<String, Object> added = null;
		// Finds the new member by nickname, keeping the last match; if none matches, added stays
		// null and the assertion below fails with a NullPointerException.
		for (Map<String, Object> rel : app.server().getDb().rows("relative")) {
			if ("外婆".equals(rel.get("nickName"))) {
				added = rel;
			}
		}
		assertEquals(true, added.get("relativeFlag"));
		ShareActivityTest.install("com.tencent.mm");
		// The last sent message is kept so the wait compares by reference and passes only on a new
		// one.
		Object before = WXAPIFactory.lastSentForTests();
		AppTestSupport.tapPopupAction(0);
		AppTestSupport.waitFor("the invite handed to WeChat", () -> WXAPIFactory.lastSentForTests() != before);
		ShareActivityTest.assertWeChatGot(SendMessageToWX.Req.WXSceneSession, "课外表", "我在用课外表找课程、看孩子在园动态，推荐给你！",
				"http://www.app-home.example/?from=share");
	}
}
