/*
 * Drives a private chat from start to finish. The seed parent opens the first friend's profile
 * from the contacts and enters the chat. There the parent sends a text, a camera photo and a held
 * voice clip, and receives a reply that the other user posts over HTTP and a push broadcast brings
 * in. Each step waits until the list's data count rises by one, so the items sit in send order at
 * indexes 0 to 3, and the assertions read them by those indexes.
 */
package com.zalvoria.app_student.pages.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatAvtivityTest {

	/**
	 * The rule holds the login and the server that both the app and MessagesTesting.postAs talk
	 * to, so every step of the test shares one database.
	 */
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void chatsWithAFriendInTextPhotoAndVoiceAndSeesTheReply() throws Exception {
		MineContactsActivity contacts = MessagesTesting.contacts(app, MessagesTesting.startApp(app));
		// Taps row index 0 of the friend list, the friend ContactsTest shows as 小红爸爸.
		AppTestSupport.tapRow((DataListView) contacts.findViewById(R.id.mine_contacts_my_friend), 1, 0);
		MineFriendInfoActivity profile = app.openStarted(MineFriendInfoActivity.class);
		Button goToChat = (Button) profile.findViewById(R.id.go_to_chat_button);
		// Reading the text or clicking before the button is visible would act on a profile that
		// has not finished showing.
		AppTestSupport.waitWithClock("the profile", () -> goToChat.getVisibility() == View.VISIBLE);
		assertEquals("进入私聊", goToChat.getText().toString());
		goToChat.performClick();

		ChatAvtivity chat = app.openStarted(ChatAvtivity.class);
		DataListView list = (DataListView) chat.findViewById(R.id.wechat_listview);
		// The chat's title is the friend's name.
		assertEquals("小红爸爸", AppTestSupport.text(chat.getWindow().getDecorView(), R.id.base_top_title_main_title));
		// as a user, the test writes once the empty history shows (a send during the first load goes out twice)
		AppTestSupport.waitWithClock("the empty history", () -> AppTestSupport.withText(list, "没有消息记录，开始聊天吧。") != null);
		EditText input = (EditText) chat.findViewById(R.id.chat_page_chat_send_edittext);
		input.setText("明天见");
		chat.findViewById(R.id.chat_page_chat_send_button).performClick();
		// A count of exactly 1 also proves the text went out once.
		AppTestSupport.waitWithClock("the text", () -> list.getDataCount() == 1);
		assertEquals("明天见", list.getDataItem(0).getString("content"));
		assertEquals("", input.getText().toString());

		// A photo from the camera.
		chat.findViewById(R.id.chat_page_chat_add_button).performClick();
		AppTestSupport.tapPopupAction(0);
		// The add popup's first action launches the camera for a result; the test takes that
		// intent instead of a real camera.
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is written to the path the app passed in EXTRA_OUTPUT, because the app reads
		// the image from there when the result arrives.
		AppTestSupport.writePhoto(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64);
		// The result intent is empty, so the app must take the picture from the output file and
		// not from the returned data.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		AppTestSupport.waitWithClock("the photo", () -> list.getDataCount() == 2);
		assertTrue(list.getDataItem(1).getDataItemArray("pic").getItem(0).getString("imgUrl").contains("/files/"));

		// The friend answers; the push brings it in.
		String conversation = list.getDataItem(0).getString("groupId");
		// The reply is posted as PARENT2 with contentType "1", the same code the test's own texts
		// use; the open chat only learns of it from the push.
		MessagesTesting.postAs(app, AppTestSupport.PARENT2, "sns/sendMsg", "groupId", conversation, "content", "好的", "contentType", "1");
		MessagesTesting.push(conversation);
		AppTestSupport.waitWithClock("the answer", () -> list.getDataCount() == 3);
		DataItem answer = list.getDataItem(2);
		assertEquals("好的", answer.getString("content"));
		// "133" is the id of the user who posted as PARENT2.
		assertEquals("133", answer.getString("sendUserId"));

		// A voice message: hold the talk button a few seconds and let go on it.
		chat.findViewById(R.id.chat_record_button).performClick();
		View talk = chat.findViewById(R.id.chat_page_press_to_talk);
		// Both touches land on the same point, the screen's last pixel row, so the release happens
		// on the button.
		float bottom = DeviceUtil.getScreenPixelsHeight() - 1;
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, bottom, 0));
		// The recorder counts on the looper's clock, the chat on the wall clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 2500 ms of wall time makes the chat measure at least 2 seconds, which the seconds check
		// below relies on.
		Thread.sleep(2500);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, bottom, 0));
		AppTestSupport.waitWithClock("the voice", () -> list.getDataCount() == 4);
		DataItem voice = list.getDataItem(3);
		assertEquals(4, voice.getInt("type"));
		assertTrue(voice.getInt("seconds") >= 2);
		assertTrue(voice.getString("content").endsWith(".mp3"));
	}
}
