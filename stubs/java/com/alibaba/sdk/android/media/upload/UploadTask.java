// Stand-in for the Alibaba media SDK's UploadTask (not served here): one upload. The stand-in
// "uploads" by copying the file into a folder on this machine: the system property
// "stubs.media.dir" names it, else it is "media" under the app's files folder; the copy goes to
// <folder>/<namespace>/<alias><extension of the file>. Its URL is "stubs.media.baseUrl" +
// "/<namespace>/<name>" when that property is set, else the copy's file: URI. The listener hears
// onUploading and then onUploadComplete or onUploadFailed, on the main thread.
package com.alibaba.sdk.android.media.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask {

	public static class Result {
		public final String url;

		Result(String url) {
			this.url = url;
		}
	}

	private Result mResult;

	private UploadTask() {
	}

	public Result getResult() {
		return mResult;
	}

	/**
	 * Used by the stand-in MediaService: queues the upload of file and returns its task.
	 */
	public static UploadTask start(final Context context, final File file, final String namespace,
			final UploadOptions options, final UploadListener listener) {
		final UploadTask task = new UploadTask();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUploading(task);
				}
				String url;
				try {
					url = task.store(context, file, namespace, options);
				} catch (IOException e) {
					if (listener != null) {
						listener.onUploadFailed(task, new FailReason(String.valueOf(e.getMessage())));
					}
					return;
				}
				task.mResult = new Result(url);
				if (listener != null) {
					listener.onUploadComplete(task);
				}
			}
		});
		return task;
	}

	private String store(Context context, File file, String namespace, UploadOptions options) throws IOException {
		if (file == null || !file.isFile()) {
			throw new IOException("no such file: " + file);
		}
		String dirSetting = System.getProperty("stubs.media.dir");
		File root = dirSetting != null ? new File(dirSetting) : new File(context.getFilesDir(), "media");
		String folder = namespace == null || namespace.isEmpty() ? "default" : namespace;
		File dir = new File(root, folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + dir);
		}
		String fileName = file.getName();
		int dot = fileName.lastIndexOf('.');
		String extension = dot >= 0 ? fileName.substring(dot) : "";
		String alias = options != null && options.aliases != null && !options.aliases.isEmpty()
				? options.aliases : StringUtils.getUUID();
		File target = new File(dir, alias + extension);
		copy(file, target);
		String baseUrl = System.getProperty("stubs.media.baseUrl");
		if (baseUrl != null) {
			if (baseUrl.endsWith("/")) {
				baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
			}
			return baseUrl + "/" + Uri.encode(folder) + "/" + Uri.encode(target.getName());
		}
		return Uri.fromFile(target).toString();
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
