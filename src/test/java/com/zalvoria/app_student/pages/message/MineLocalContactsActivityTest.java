/*
 * Checks adding a friend from the phone's address book. A ContentProvider registered under the
 * contacts authority serves two contacts, and the invite button of the empty message tab opens the
 * local contacts page. That page groups the contacts under letter rows, marks an existing friend
 * as added and sends a request for the other. The server's friend table then has to hold the new
 * pair.
 */
package com.zalvoria.app_student.pages.message;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinDataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.MineLocalContactsActivity;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MineLocalContactsActivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	/** The phone's address book: the teacher (not yet a friend, number written with dashes) and the other parent (a friend). */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Returning true lets Robolectric bring the provider up.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Any URI other than phone numbers gets an empty cursor with columns data1 and data5.
			if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				return new MatrixCursor(new String[] { "data1", "data5" });
			}
			// Each row's four values are put in the order of the caller's projection, so the
			// page's query must ask for four columns in this order.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The number is written with dashes, and the page is expected to show it without them.
			cursor.addRow(new Object[] { 1L, "李老师", "138-0000-0003", 0L });
			cursor.addRow(new Object[] { 2L, "小红爸爸", "13800000002", 0L });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addsAFriendFromThePhoneBook() throws Exception {
		// The provider has to be registered before the app starts, so the page's queries reach it.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// No conversation yet: the message tab's empty list offers 邀请好友.
		DataListView conversations = MessagesTesting.messageTab(MessagesTesting.startApp(app));
		// With no conversations, the message list's first row carries the invite button.
		Button invite = (Button) AppTestSupport.inFirstRow(conversations, R.id.item_button);
		assertEquals("邀请好友", invite.getText().toString());
		invite.performClick();
		MineLocalContactsActivity page = app.openStarted(MineLocalContactsActivity.class);
		final PinYinDataListView list = (PinYinDataListView) page.findViewById(R.id.mine_contact_listview);
		// Four rows: two letter rows and two contacts.
		AppTestSupport.waitFor("the phone book", () -> list.getDataCount() == 4 && list.getChildCount() >= 4);

		// Letter rows come first: L for 李老师, X for 小红爸爸.
		assertEquals("L", text(list.getChildAt(0), R.id.item_title));
		assertEquals("李老师:13800000003", text(list.getChildAt(1), R.id.item_name));
		// Row 3, 小红爸爸, is already a friend, so the status reads 已添加 and cannot be tapped.
		assertEquals("已添加", text(list.getChildAt(3), R.id.item_status));
		assertFalse(list.getChildAt(3).findViewById(R.id.item_status).isEnabled());

		TextView add = (TextView) list.getChildAt(1).findViewById(R.id.item_status);
		assertEquals("添加", add.getText().toString());
		add.performClick();
		// After the request is sent, the label turns to 等待验证.
		AppTestSupport.waitFor("the friend request", () -> "等待验证".equals(add.getText().toString()));

		boolean friends = false;
		// The loop looks through every friend row for the pair 132 and 131, and the OR keeps any
		// match it finds.
		for (Map<String, Object> f : app.server().getDb().rows("friend")) {
			friends |= "132".equals(String.valueOf(f.get("userId"))) && "131".equals(String.valueOf(f.get("friendUserId")));
		}
		assertEquals(true, friends);
	}
}
