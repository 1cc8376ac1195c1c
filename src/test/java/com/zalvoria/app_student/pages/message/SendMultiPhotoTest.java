/*
 * Tests the group-photo sending screen, which is reached from a group chat's + menu.
 * openSendScreen creates a group and navigates to the screen, pickTwoFromAlbum feeds two temp
 * image files back as the album's result, and grid reads the image grid in form row 1. The tests
 * pick members, upload, replace a photo across a recreation and delete one, then read the "msg"
 * rows the server stored.
 */
package com.zalvoria.app_student.pages.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.sns.MassMessageActivity;
import com.zalvoria.libsv2.util.localalbum.imageloader.LocalAlbumActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendMultiPhotoTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void sendsTwoPhotosFromTheAlbumToTwoPickedMembersOfAGroup() throws Exception {
		SendMultiPhotoActivity send = openSendScreen();

		// In a group the first row picks whom to send to: all, or members one by one.
		DataListView form = (DataListView) send.findViewById(R.id.list_view);
		AppTestSupport.tapRow(form, 3, 0);
		MassMessageActivity pick = app.openStarted(MassMessageActivity.class);
		DataListView members = (DataListView) pick.findViewById(R.id.mass_message_object_list_view);
		// Rows: L, 李老师, X, 小红爸爸, 小明妈妈 (me).
		AppTestSupport.row(members, 5, 4);
		// Children 1 and 3 are 李老师 and 小红爸爸; the letter rows L and X are headings, so they are
		// skipped.
		members.getChildAt(1).findViewById(R.id.check_box_layout).performClick();
		members.getChildAt(3).findViewById(R.id.check_box_layout).performClick();
		TopTitleView pickTitle = (TopTitleView) pick.findViewById(R.id.top_title_view);
		// The picker's confirm button counts the checked members.
		assertEquals("确定(2)", pickTitle.getRightButton().getText().toString());
		pickTitle.getRightButton().performClick();
		AppTestSupport.relayResult(send, pick);
		// Form row 0 shows the number of members picked once the result is applied.
		AppTestSupport.waitWithClock("the picked members", () -> "已选2人".equals(AppTestSupport.text(form.getChildAt(0), R.id.item_value)));
		// Opened again, the picker lists the group's members once more.
		AppTestSupport.tapRow(form, 3, 0);
		MassMessageActivity again = app.openStarted(MassMessageActivity.class);
		AppTestSupport.row((DataListView) again.findViewById(R.id.mass_message_object_list_view), 5, 4);
		// The second picker is closed without a result, and the later check on two recipients
		// relies on the earlier pick staying.
		again.finish();

		((TopTitleView) send.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// Sending with no photos is refused with a dialog.
		assertEquals("请选择照片", app.answerDialog());

		// Two photos from the album.
		assertEquals(LocalAlbumActivity.class.getName(), pickTwoFromAlbum(send, form).getComponent().getClassName());
		// Only the second item's url is checked, and a non-empty url there is taken as the sign
		// that both uploads are done.
		AppTestSupport.waitWithClock("both photos uploaded", () -> {
			View grid = form.getChildAt(1).findViewById(R.id.item_images);
			return grid instanceof DataGridView && ((DataGridView) grid).getDataCount() >= 2
					&& ((DataGridView) grid).getDataItem(1).getString("url").length() > 0;
		});
		((TopTitleView) send.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// A successful send closes the screen.
		AppTestSupport.waitWithClock("the sending", send::isFinishing);

		// Each picked member has the photos in the private conversation with me.
		List<Object> to = new ArrayList<>();
		// The server stores one "msg" row per picked member, each carrying both photos.
		for (Map<String, Object> m : app.server().getDb().rows("msg")) {
			assertEquals(2, ((List<?>) m.get("pic")).size());
			// Each message's groupId names a two-member conversation, and its members list starts
			// with "132", the logged-in parent.
			List<?> chatters = (List<?>) app.server().getDb().get(String.valueOf(m.get("groupId"))).get("members");
			assertEquals("132", chatters.get(0));
			to.add(chatters.get(1));
		}
		// The recipients come out in the order the msg rows were stored, 131 then 133.
		assertEquals(Arrays.asList("131", "133"), to);
	}

	@Test
	public void replacesAndDeletesAPhotoThenSendsTheRestToTheGroup() throws Exception {
		SendMultiPhotoActivity send = openSendScreen();
		DataListView form = (DataListView) send.findViewById(R.id.list_view);
		pickTwoFromAlbum(send, form);
		// A count of 3 means two photos plus the add tile.
		AppTestSupport.waitWithClock("both photos uploaded", () -> grid(form).getDataCount() == 3
				&& grid(form).getDataItem(1).getString("url").length() > 0);

		// The second photo replaced by one from the camera, the screen recreated meanwhile (the
		// system reclaimed it): the grid keeps two photos, the new one second.
		((EditText) AppTestSupport.row(form, 3, 2).findViewById(R.id.item_edit_value)).setText("春游");
		String kept = grid(form).getDataItem(0).getString("url");
		String replaced = grid(form).getDataItem(1).getString("url");
		// Tapping the second photo opens its popup, and two popup actions in turn lead to the
		// camera request fetched below.
		grid(form).getChildAt(1).findViewById(R.id.grid_item_image).performClick();
		AppTestSupport.tapPopupAction(1);
		AppTestSupport.tapPopupAction(0);
		ShadowActivity.IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
		// The screen is recreated while the camera is out, so the result has to land on the new
		// instance.
		SendMultiPhotoActivity again = app.recreate(send);
		// Writes an image to the EXTRA_OUTPUT path that the camera intent named, as a camera app
		// would.
		AppTestSupport.writePhoto(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 80);
		// The request code is the old instance's, so the new one must still map it to the replaced
		// slot.
		shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
		DataListView form2 = (DataListView) again.findViewById(R.id.list_view);
		AppTestSupport.waitWithClock("the replacement", () -> "上传成功".equals(ShownTips.last()));
		assertEquals(3, grid(form2).getDataCount());
		assertEquals(kept, grid(form2).getDataItem(0).getString("url"));
		// The replaced slot gets a new url, while slot 0 keeps its own.
		assertNotEquals(replaced, grid(form2).getDataItem(1).getString("url"));

		// The new photo deleted again: the grid keeps the first one and the add tile.
		grid(form2).getChildAt(1).findViewById(R.id.grid_item_image).performClick();
		// In the popup of a photo, action 0 deletes it.
		AppTestSupport.tapPopupAction(0);
		AppTestSupport.waitWithClock("the delete", () -> "删除成功".equals(ShownTips.last()));
		// After the delete, the grid holds one photo and the add tile.
		assertEquals(2, grid(form2).getDataCount());

		// The message carries the photo the grid shows.
		((TopTitleView) again.findViewById(R.id.top_title_view)).getRightButton().performClick();
		AppTestSupport.waitWithClock("the sending", again::isFinishing);
		List<Map<String, Object>> sent = app.server().getDb().rows("msg");
		// Sending to the whole group stores a single message.
		assertEquals(1, sent.size());
		assertEquals("春游", sent.get(0).get("content"));
		List<?> pics = (List<?>) sent.get(0).get("pic");
		assertEquals(1, pics.size());
		// The server's imgUrl is matched as the tail of the url the grid holds.
		assertTrue(kept.endsWith(String.valueOf(((Map<?, ?>) pics.get(0)).get("imgUrl"))));
	}

	/** A group another parent makes with me in it, its chat opened from the message tab, then 发送组图 from its + menu. */
	private SendMultiPhotoActivity openSendScreen() throws Exception {
		// Another parent creates a group holding users 132 and 131, so it appears in the logged-in
		// parent's message list.
		MessagesTesting.postAs(app, AppTestSupport.PARENT2, "group/createGroup", "groupUserId", "132,131");
		// Opens the message tab's row for the new group.
		AppTestSupport.tapRow(MessagesTesting.messageTab(MessagesTesting.startApp(app)), 1, 0);
		ChatAvtivity chat = app.openStarted(ChatAvtivity.class);
		chat.findViewById(R.id.chat_page_chat_add_button).performClick();
		// Action 2 of the + menu's popup opens the group-photo screen.
		AppTestSupport.tapPopupAction(2);
		return app.openStarted(SendMultiPhotoActivity.class);
	}

	/** Two photos picked in the album from the form's add tile; returns the album's intent. */
	private static Intent pickTwoFromAlbum(SendMultiPhotoActivity send, DataListView form) throws Exception {
		AppTestSupport.row(form, 3, 1).findViewById(R.id.grid_item_image_add).performClick();
		// Popup action 1 under the add tile opens the album, as the first test asserts.
		AppTestSupport.tapPopupAction(1);
		Intent album = shadowOf(send).getNextStartedActivity();
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			// The photos are real files written with writePhoto, and they are removed when the JVM
			// exits.
			File photo = File.createTempFile("album", ".png");
			photo.deleteOnExit();
			AppTestSupport.writePhoto(photo, 80);
			paths.add(photo.getPath());
		}
		// The result code is the album's own LOCAL_CUSTOM_ALBUM_RESULT, and the file paths travel
		// in the "paths" extra.
		shadowOf(send).receiveResult(album, LocalAlbumActivity.LOCAL_CUSTOM_ALBUM_RESULT, new Intent().putExtra("paths", paths));
		return album;
	}

	private static DataGridView grid(DataListView form) {
		// The grid is found through form child 1, so that row must be laid out.
		return (DataGridView) form.getChildAt(1).findViewById(R.id.item_images);
	}
}
