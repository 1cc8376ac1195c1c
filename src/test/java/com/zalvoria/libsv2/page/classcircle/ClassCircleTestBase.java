package com.zalvoria.libsv2.page.classcircle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.libsv2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import com.zalvoria.testing.StandInApp;

import standin.StandInServer;

/** The stand-in server in-process (StandInApp), a seed user logged in, and steps through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public abstract class ClassCircleTestBase {

	static final String PARENT = "13800000001";
	/** 小红爸爸, whom the teacher has authorized to manage the class. */
	static final String MANAGER = "13800000002";
	static final String CLASS_ID = "111";

	protected StandInServer mServer;
	private StandInApp mApp;

	@Before
	public void startServer() throws Exception {
		mApp = StandInApp.start();
		mServer = mApp.server();
	}

	@After
	public void stopServer() {
		mApp.stop();
	}

	protected void login(String phone) {
		StandInApp.login(phone, "123456");
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the activity that {@code from} has just started, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
		return start(expected, intent);
	}

	/** Answers the confirm/alert that {@code from} has just opened with its OK button. */
	protected static void confirm(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		BaseDialogActivity dialog = next(from, BaseDialogActivity.class);
		dialog.findViewById(com.zalvoria.libsv1.R.id.base_dialog_activity_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the latest tip (Tips shows it in a toast with its own view). */
	protected static String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		return toast == null ? null : findText(toast.getView());
	}

	private static String findText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = findText(group.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	protected static boolean shown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
