package com.zalvoria.app_student.pages.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.testing.AppTestSupport;

import org.robolectric.shadows.ShadowToast;

/**
 * What the course and order tests do on screen: tap, read a text or the last tip, answer a dialog.
 */
public final class CoursesUi {

	private CoursesUi() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of the latest toast Tips showed, or null. */
	public static String lastTip() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : firstText(toast.getView());
	}

	private static String firstText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = firstText(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/** Waits until a background task has started the activity, then opens it. */
	public static <T extends Activity> T opened(AppTestSupport app, Class<T> cls) {
		AppTestSupport.waitFor(cls.getSimpleName(), () -> shadowOf(AppTestSupport.app()).peekNextStartedActivity() != null);
		return app.openStarted(cls);
	}

	/** Opens the alert or confirm Tips started, returns its text and taps its OK button. */
	public static String answerDialog(AppTestSupport app) {
		BaseDialogActivity dialog = opened(app, BaseDialogActivity.class);
		String shown = text(dialog, R.id.base_dialog_activity_content);
		click(dialog, R.id.base_dialog_activity_button_ok);
		return shown;
	}
}
