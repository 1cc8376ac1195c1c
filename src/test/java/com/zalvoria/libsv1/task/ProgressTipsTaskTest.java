/*
 * Checks the task base that shows a waiting dialog while it works. The dialog appears on execute
 * with the given tip, or a default one, and closes when the work ends; cancelling the dialog
 * cancels the task. SaveTask's work blocks on mWorkMayEnd, so a test can look at the dialog while
 * the task is still running. Only the first test counts the latch down to let the work end.
 */
package com.zalvoria.libsv1.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.BasicActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class ProgressTipsTaskTest {

	/**
	 * A count of one: a single countDown releases the worker.
	 */
	private final CountDownLatch mWorkMayEnd = new CountDownLatch(1);
	private DataResult mFinished;
	private boolean mCancelled;

	/** Like the app's tasks: returns null from its work and reads the result afterwards. */
	private class SaveTask extends ProgressTipsTask {
		SaveTask(String tip) {
			super(tip);
		}

		@Override
		protected DataResult doInBackground(String... params) {
			try {
				mWorkMayEnd.await();
			} catch (InterruptedException e) {
				// cancelled
			}
			// Returns null, yet the first test expects onTaskFinished to get a non-null result
			// without error, so that result comes from the base class.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mCancelled = true;
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			mFinished = result;
		}
	}

	@Before
	public void setUp() {
		// The waiting dialog needs a current activity, so one is started before each test.
		Robolectric.buildActivity(BasicActivity.class).setup();
	}

	private static void waitUntilFinished(SaveTask task) {
		// Polls the AsyncTask status because onTaskFinished is not called after a cancel, leaving
		// nothing else to wait on.
		AppTestSupport.waitFor("the task's end", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
	}

	@Test
	public void showsWaitingDialogDuringWorkAndHidesItAfter() {
		SaveTask task = new SaveTask("正在保存…");
		task.execute("42");
		// The dialog is already showing when execute returns, so it is opened before the
		// background work runs.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在保存…", ShownTips.text(dialog.getWindow().getDecorView()));

		mWorkMayEnd.countDown();
		waitUntilFinished(task);
		assertFalse(dialog.isShowing());
		assertNotNull(mFinished);
		assertFalse(mFinished.hasError);
	}

	@Test
	public void backCancelsTheTaskAndHidesTheDialog() {
		// A null tip makes the dialog show its default text.
		SaveTask task = new SaveTask(null);
		task.execute();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("处理中请等待…", ShownTips.text(dialog.getWindow().getDecorView()));

		// Cancelling the dialog cancels the task: onCancelled runs instead of onTaskFinished, so
		// mFinished stays null.
		dialog.cancel();
		waitUntilFinished(task);
		assertTrue(mCancelled);
		assertFalse(dialog.isShowing());
		assertNull(mFinished);
	}
}
