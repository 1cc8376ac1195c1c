/*
 * Holds keyboard and platform-version helpers; hideSoftInput closes the soft keyboard of the
 * focused view's window.
 */
package com.zalvoria.libsv1.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class OsUtil {

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			// With nothing focused, the decor view still supplies a window token for the close
			// request.
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static boolean isKitKatPlus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
