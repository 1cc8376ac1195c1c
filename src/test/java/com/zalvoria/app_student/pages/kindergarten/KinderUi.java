package com.zalvoria.app_student.pages.kindergarten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.testing.AppTestSupport;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the kindergarten tests do on screen: tap, read the last tip, answer a confirm, pick a date.
 */
public final class KinderUi {

	private KinderUi() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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

	/** The view under root showing exactly this text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the confirm Tips started, checks its question and taps its OK button. */
	public static void confirm(AppTestSupport app, String question) {
		BaseDialogActivity dialog = app.openStarted(BaseDialogActivity.class);
		String shown = text(dialog, R.id.base_dialog_activity_content);
		if (!question.equals(shown)) {
			throw new AssertionError("confirm asked \"" + shown + "\", expected \"" + question + "\"");
		}
		click(dialog, R.id.base_dialog_activity_button_ok);
	}

	/** Sets the open date picker to the date (yyyy-MM-dd) and taps its OK button. */
	public static void pickDate(String date) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = date.split("-");
		dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
