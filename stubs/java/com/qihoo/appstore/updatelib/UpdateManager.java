// Stand-in for the Qihoo app store's update library UpdateManager (not served here). There is no
// app store on this machine, so a check always answers that there is no update, with a short
// toast.
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.widget.Toast;

public final class UpdateManager {

	static final String NO_UPDATE_TEXT = "当前已是最新版本";

	private UpdateManager() {
	}

	public static void checkUpdate(Context context) {
		Toast.makeText(context, NO_UPDATE_TEXT, Toast.LENGTH_SHORT).show();
	}
}
