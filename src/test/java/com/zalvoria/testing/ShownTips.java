package com.zalvoria.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/**
 * The text of the tip (libsv1 Tips.showTips) shown last. Tips shows one reused toast with its own
 * view, so the text is read from that view, not from ShadowToast's text.
 */
public final class ShownTips {

	private ShownTips() {
	}

	public static String last() {
		// Running posted work first makes a tip that is still queued count as shown.
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		// The result is null when no toast has been shown.
		return toast == null ? null : text(toast.getView());
	}

	/** The first text shown under the view (a toast's, a dialog's), or null. */
	public static String text(View view) {
		// The first TextView found ends the search, even if its text is empty.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = text(group.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
