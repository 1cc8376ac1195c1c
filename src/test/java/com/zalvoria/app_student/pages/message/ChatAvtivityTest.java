package com.zalvoria.app_student.pages.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.zalvoria.app_student.constant.AppConfig;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.libsv2.setting.ListViewDefaultCellProvider;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.util.AppMainForBoth;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class ChatAvtivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void setUp() throws Exception {
		MessagesTesting.forgetPendingRefreshes();
		// What the Application and the welcome screen set up.
		LocalSettings.setAppSettingsHandler(new AppConfig());
		DataListCellCenter.setDefaultCellProvider(new ListViewDefaultCellProvider());
		UserLoginRegisterEvents.ChatActivityClass = ChatAvtivity.class;
		AlibabaSDK.asyncInit(AppMain.getApp(), new InitResultCallback() {
			@Override
			public void onSuccess() {
				AppMainForBoth.mediaService = AlibabaSDK.getService(MediaService.class);
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
	}

	@Test
	public void chatsWithAFriendInTextPhotoAndVoiceAndSeesTheReply() throws Exception {
		MineContactsActivity contacts = app.start(MineContactsActivity.class, null);
		final DataListView friends = (DataListView) contacts.findViewById(R.id.mine_contacts_my_friend);
		MessagesTesting.waitFor("the friends", () -> friends.getDataCount() == 1 && friends.getChildCount() >= 1);
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		MineFriendInfoActivity profile = app.openStarted(MineFriendInfoActivity.class);
		final Button goToChat = (Button) profile.findViewById(R.id.go_to_chat_button);
		MessagesTesting.waitFor("the profile", () -> goToChat.getVisibility() == View.VISIBLE);
		assertEquals("进入私聊", goToChat.getText().toString());
		goToChat.performClick();

		ChatAvtivity chat = app.openStarted(ChatAvtivity.class);
		final DataListView list = (DataListView) chat.findViewById(R.id.wechat_listview);
		assertEquals("小红爸爸", ((TextView) chat.findViewById(R.id.base_top_title_main_title)).getText().toString());
		EditText input = (EditText) chat.findViewById(R.id.chat_page_chat_send_edittext);
		input.setText("明天见");
		chat.findViewById(R.id.chat_page_chat_send_button).performClick();
		MessagesTesting.waitFor("the text", () -> list.getDataCount() == 1);
		assertEquals("明天见", list.getDataItem(0).getString("content"));
		assertEquals("", input.getText().toString());

		// A photo from the camera.
		chat.findViewById(R.id.chat_page_chat_add_button).performClick();
		MessagesTesting.tapPopupRow(0);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream photo = new FileOutputStream(new File(output.getPath()));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		shadowOf(chat).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new Intent());
		MessagesTesting.waitFor("the photo", () -> list.getDataCount() == 2);
		assertTrue(list.getDataItem(1).getDataItemArray("pic").getItem(0).getString("imgUrl").contains("/files/"));

		// The friend answers; the push brings it in.
		String conversation = MessagesTesting.conversationOf(app, "132", "133");
		MessagesTesting.postAs(app, AppTestSupport.PARENT2, "sns/sendMsg", "groupId", conversation, "content", "好的", "contentType", "1");
		MessagesTesting.push("{\"message\":{\"msgHomePage\":true,\"groupId\":[\"" + conversation + "\"]}}");
		MessagesTesting.waitFor("the answer", () -> list.getDataCount() == 3);
		DataItem answer = list.getDataItem(2);
		assertEquals("好的", answer.getString("content"));
		assertEquals("133", answer.getString("sendUserId"));

		// A voice message: hold the talk button a few seconds and let go on it.
		chat.findViewById(R.id.chat_record_button).performClick();
		View talk = chat.findViewById(R.id.chat_page_press_to_talk);
		float bottom = DeviceUtil.getScreenPixelsHeight() - 1;
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, bottom, 0));
		// The recorder counts on the looper's clock, the chat on the wall clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(2500);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, bottom, 0));
		MessagesTesting.waitFor("the voice", () -> list.getDataCount() == 4);
		DataItem voice = list.getDataItem(3);
		assertEquals(4, voice.getInt("type"));
		assertTrue(voice.getInt("seconds") >= 2);
		assertTrue(voice.getString("content").endsWith(".mp3"));
	}
}
