/*
 * Checks the dialog that runs as its own activity. It covers confirm and alert titles and buttons,
 * which DialogInterface button each tap reports, opening from a worker thread, back-key handling,
 * and result-mode dialogs. A fresh BasicActivity is started before each test to act as the caller.
 * openedDialog takes the intent that caller launched, checks that it targets BaseDialogActivity,
 * and builds the activity from it, because Robolectric records started activities without running
 * them. Each tap's which value is appended to mClicks, so the order of answers can be checked.
 */
package com.zalvoria.libsv1.misc.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.BasicActivity;
import com.zalvoria.libsv1.misc.Tips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class BaseDialogActivityTest {

	private BasicActivity mCaller;
	private final List<Integer> mClicks = new ArrayList<>();
	/**
	 * JUnit makes a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final DialogInterface.OnClickListener mListener = (dialog, which) -> mClicks.add(which);

	@Before
	public void setUp() {
		mCaller = Robolectric.buildActivity(BasicActivity.class).setup().get();
	}

	/** The dialog the caller started, created and shown. */
	private BaseDialogActivity openedDialog() {
		// getNextStartedActivity removes the intent it returns, so each call pairs with exactly
		// one opened dialog.
		Intent intent = shadowOf(mCaller).getNextStartedActivity();
		assertEquals(BaseDialogActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BaseDialogActivity.class, intent).setup().get();
	}

	private void click(Activity dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void confirmReturnsTheTappedButton() {
		// showConfirm is given no activity, yet the dialog's intent is found on mCaller, the
		// activity in front.
		Tips.showConfirm("删除这条记录？", mListener);
		BaseDialogActivity dialog = openedDialog();
		assertEquals("信息确认", ((TextView) dialog.findViewById(R.id.base_dialog_activity_title)).getText().toString());
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.base_dialog_activity_button_cancel)).getText().toString());
		// OK reports BUTTON_POSITIVE and finishes the dialog activity.
		click(dialog, R.id.base_dialog_activity_button_ok);
		assertTrue(dialog.isFinishing());

		// A second confirm opens a new dialog. Its cancel adds BUTTON_NEGATIVE after the first
		// dialog's BUTTON_POSITIVE.
		Tips.showConfirm("删除这条记录？", mListener);
		click(openedDialog(), R.id.base_dialog_activity_button_cancel);
		assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), mClicks);
	}

	@Test
	public void alertShowsOnlyOkAndReturnsPositive() {
		Tips.showAlert("保存成功", mListener);
		BaseDialogActivity dialog = openedDialog();
		assertEquals("信息提示", ((TextView) dialog.findViewById(R.id.base_dialog_activity_title)).getText().toString());
		// The alert layout still holds the cancel button, but it is set to GONE.
		assertEquals(View.GONE, dialog.findViewById(R.id.base_dialog_activity_button_cancel).getVisibility());
		click(dialog, R.id.base_dialog_activity_button_ok);
		assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), mClicks);
	}

	@Test
	public void alertFromWorkerThreadOpensOnTheMainThread() throws Exception {
		Thread worker = new Thread(() -> Tips.showAlert("网络出错"));
		worker.start();
		worker.join();
		// Right after the worker ends, nothing has been started yet, because the start was posted
		// to the main looper and only runs when it is idled.
		assertEquals(null, shadowOf(mCaller).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络出错", ((TextView) openedDialog().findViewById(R.id.base_dialog_activity_content)).getText().toString());
	}

	@Test
	public void keyListenerThatConsumesBackKeepsTheDialog() {
		// The key listener returns true for every key and so consumes back, which keeps this
		// dialog open. The later plain alert has no such listener, and back finishes it.
		Tips.showAlert("新版本", "必须升级后才能使用", "立即升级", mListener, (d, keyCode, event) -> true);
		BaseDialogActivity dialog = openedDialog();
		assertEquals("立即升级", ((TextView) dialog.findViewById(R.id.base_dialog_activity_button_ok)).getText().toString());
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isFinishing());

		Tips.showAlert("已保存");
		BaseDialogActivity plain = openedDialog();
		plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(plain.isFinishing());
	}

	/** Dialogs opened for a result answer through the caller's onActivityResult. */
	private void answerForResult(DialogInterface.OnClickListener listener) {
		// This call starts the dialog for a result, as the request code checked below shows.
		BaseDialogActivity.showButtonDialog(mCaller, true, null, "离开此页？", null, null, null, listener, null, true);
		ShadowActivity.IntentForResult request = shadowOf(mCaller).getNextStartedActivityForResult();
		assertEquals(BaseDialogActivity.BACK_RET_CODE, request.requestCode);
		BaseDialogActivity dialog = Robolectric.buildActivity(BaseDialogActivity.class, request.intent).setup().get();
		click(dialog, R.id.base_dialog_activity_button_ok);
		ShadowActivity shadowDialog = shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, shadowDialog.getResultCode());
		// Robolectric does not deliver activity results by itself, so the dialog's result code and
		// intent are handed to the caller by hand.
		shadowOf(mCaller).receiveResult(request.intent, shadowDialog.getResultCode(), shadowDialog.getResultIntent());
	}

	@Test
	public void resultDialogCallsTheListenerInTheCaller() {
		// With a listener, the OK answer reaches it as BUTTON_POSITIVE and the caller stays open.
		answerForResult(mListener);
		assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), mClicks);
		assertFalse(mCaller.isFinishing());
	}

	@Test
	public void resultDialogWithoutListenerClosesTheCaller() {
		// With no listener, the OK result makes the caller finish itself.
		answerForResult(null);
		assertTrue(mCaller.isFinishing());
	}
}
