/*
 * Checks that tips shown from a background thread reach the screen, but only for the activity in
 * front, and that the waiting dialog is a single one reused across calls. Each test first starts
 * BasicActivity instances, because the tips act on the current activity. onWorkerThread runs code
 * on a real thread, waits for it, and then idles the main looper. That way, any UI work the thread
 * posted has run before the assertions.
 */
package com.zalvoria.libsv1.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Toast;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.testing.ShownTips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class TipsTest {

	private static void onWorkerThread(Runnable runnable) throws InterruptedException {
		Thread worker = new Thread(runnable);
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void toastsFromWorkerThreadOnlyForTheCurrentActivity() throws Exception {
		BasicActivity behind = Robolectric.buildActivity(BasicActivity.class).setup().get();
		// A second activity is started on top, so the first one, kept as behind, is no longer
		// current.
		Robolectric.buildActivity(BasicActivity.class).setup();

		// A tip aimed at the covered activity and an empty tip are both dropped, so no toast
		// exists at all.
		onWorkerThread(() -> Tips.showTips(behind, "删除成功!"));
		onWorkerThread(() -> Tips.showTips(""));
		assertNull(ShadowToast.getLatestToast());

		onWorkerThread(() -> Tips.showTips("上传完成"));
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("上传完成", ShownTips.text(toast.getView()));
	}

	@Test
	public void oneWaitingDialogWhoseTextFollowsTheLatestCall() throws Exception {
		Robolectric.buildActivity(BasicActivity.class).setup();
		onWorkerThread(() -> Tips.showWaitingTips("准备上传图片..."));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The second call must change the text of the same dialog rather than open another.
		onWorkerThread(() -> Tips.showWaitingTips("第1/3张图片已经上传..."));
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("第1/3张图片已经上传...", ShownTips.text(dialog.getWindow().getDecorView()));

		// Hiding from a worker thread closes that same dialog instance.
		onWorkerThread(Tips::hiddenWaitingTips);
		assertFalse(dialog.isShowing());
	}
}
