// Stand-in for the Qupai short-video SDK's QupaiService (not served here). This machine has no
// camera to record with. When the system property "stubs.qupai.video" names an existing file,
// showRecordPage answers as if that clip had just been recorded: the activity's onActivityResult
// gets (requestCode, RESULT_OK, data), data holding under "qupai.edit.result" a Bundle with
// "path" (the file) and "thumbnail" (a String[]: the file "stubs.qupai.thumbnail" names, when it
// exists, else empty). Otherwise the FailureCallback hears that there is no recorder.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class QupaiService {

	static final int ERROR_NO_RECORDER = -1;

	private VideoSessionCreateInfo mInfo;

	public QupaiService() {
	}

	public void initRecord(VideoSessionCreateInfo info) {
		mInfo = info;
	}

	public void showRecordPage(final Activity activity, final int requestCode, boolean hasVideoInList,
			final FailureCallback callback) {
		String video = System.getProperty("stubs.qupai.video");
		final boolean recorded = video != null && new File(video).isFile();
		final Intent data = new Intent();
		if (recorded) {
			String thumbnail = System.getProperty("stubs.qupai.thumbnail");
			Bundle result = new Bundle();
			result.putString("path", video);
			result.putStringArray("thumbnail", thumbnail != null && new File(thumbnail).isFile()
					? new String[] { thumbnail } : new String[0]);
			data.putExtra("qupai.edit.result", result);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!recorded) {
					if (callback != null) {
						callback.onFailure(ERROR_NO_RECORDER, "no video recorder on this machine");
					}
					return;
				}
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				} catch (ReflectiveOperationException e) {
					if (callback != null) {
						callback.onFailure(ERROR_NO_RECORDER, String.valueOf(e));
					}
				}
			}
		});
	}
}
