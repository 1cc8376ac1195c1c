package com.zalvoria.libsv1.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.BasicActivity;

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
		Robolectric.buildActivity(BasicActivity.class).setup();
	}

	private static String findText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = findText(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	private void waitUntilFinished(SaveTask task) throws InterruptedException {
		for (int i = 0; i < 200 && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsWaitingDialogDuringWorkAndHidesItAfter() throws Exception {
		SaveTask task = new SaveTask("正在保存…");
		task.execute("42");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在保存…", findText(dialog.getWindow().getDecorView()));

		mWorkMayEnd.countDown();
		waitUntilFinished(task);
		assertFalse(dialog.isShowing());
		assertNotNull(mFinished);
		assertFalse(mFinished.hasError);
	}

	@Test
	public void backCancelsTheTaskAndHidesTheDialog() throws Exception {
		SaveTask task = new SaveTask(null);
		task.execute();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("处理中请等待…", findText(dialog.getWindow().getDecorView()));

		dialog.cancel();
		waitUntilFinished(task);
		assertTrue(mCancelled);
		assertFalse(dialog.isShowing());
		assertNull(mFinished);
	}
}
