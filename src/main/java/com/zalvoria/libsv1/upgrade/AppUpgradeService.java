/*
 * Downloads an upgrade package on a background thread and reports progress to a MessageHandler
 * taken from ObjectSessionStore. It then checks an optional MD5 and opens the installer. The
 * thread writes to a .tmp file and renames it to the final .apk only once it is complete and
 * verified, so a partly written file never carries the final name. The volatile flags are shared
 * with the main thread: onDestroy sets mIsCancelled, the read loop checks it on each buffer, and
 * the thread clears mIsDownloading and stops the service when it is done.
 */
package com.zalvoria.libsv1.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.ObjectSessionStore;
import com.zalvoria.libsv1.data.digest.Md5;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv1.net.http.DataHttpConnection;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.settings.LocalStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包的服务（由AppVersionCheck启动）<br>
 * 参数：upgradeInfo（新版本信息：versionName、packageUrl、packageValid），upgradeHandler（MessageHandler在
 * ObjectSessionStore中的key），folderPath（外部存储下的目录），freshTime（进度消息的最短间隔，毫秒）<br>
 * 下载到 folderPath/产品名-版本名.apk，通过handler报告：0开始，1进度（arg1为0～100），2完成，3出错（obj为错误信息），4移除通知
 */
public class AppUpgradeService extends Service
{
	public static final int			MSG_START		= 0;
	public static final int			MSG_PROGRESS	= 1;
	public static final int			MSG_FINISHED	= 2;
	public static final int			MSG_ERROR		= 3;
	public static final int			MSG_DESTROY		= 4;

	private volatile boolean		mIsDownloading	= false;
	private volatile boolean		mIsCancelled	= false;
	private volatile MessageHandler	mHandler		= null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A restart or an intent without extras carries no job. The service stops only if nothing
		// is downloading, so a running download is not cut short.
		Bundle bundle = (intent == null) ? null : intent.getExtras();
		if (bundle == null)
		{
			if (!mIsDownloading)
			{
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		// The class loader is set before getParcelable so that the DataItem can be rebuilt from
		// the bundle.
		bundle.setClassLoader(DataItem.class.getClassLoader());
		// The handler is taken out of the store even when a download is already running.
		MessageHandler handler = (MessageHandler) ObjectSessionStore.popObject(bundle.getString("upgradeHandler"));
		// A second start while a download runs is ignored, so that caller receives no messages.
		if (mIsDownloading)
		{
			return START_NOT_STICKY;
		}
		final DataItem upgradeInfo = bundle.getParcelable("upgradeInfo");
		final String folderPath = bundle.getString("folderPath");
		final int freshTime = bundle.getInt("freshTime");
		// These fields are set before the thread starts, so the thread sees the new handler and a
		// cleared cancel flag.
		mHandler = handler;
		mIsDownloading = true;
		mIsCancelled = false;
		new Thread()
		{
			@Override
			public void run()
			{
				download(upgradeInfo, folderPath, freshTime);
				mIsDownloading = false;
				// stopSelf without a start id stops the service even if other start requests came
				// in meanwhile.
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Only a running download needs cancelling. The flag ends the read loop at the next
		// buffer, and MSG_DESTROY tells the handler to remove its notification.
		if (mIsDownloading)
		{
			mIsCancelled = true;
			sendMessage(MSG_DESTROY, 0, null);
		}
		super.onDestroy();
	}

	private void sendMessage(int what, int arg1, Object obj)
	{
		// The field is read once into a local, so a change on another thread cannot fall between
		// the null check and the send.
		MessageHandler handler = mHandler;
		if (handler != null)
		{
			Message msg = handler.obtainMessage(what, arg1, 0, obj);
			handler.sendMessage(msg);
		}
	}

	private void download(DataItem upgradeInfo, String folderPath, int freshTime)
	{
		sendMessage(MSG_START, 0, null);
		// Missing upgrade info yields empty strings, which the next check reports as an invalid
		// response.
		String url = (upgradeInfo == null) ? "" : upgradeInfo.getString("packageUrl").trim();
		String versionName = (upgradeInfo == null) ? "" : upgradeInfo.getString("versionName").trim();
		// The version name becomes part of the file name, so it may not name another directory.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(versionName) || versionName.indexOf('/') >= 0
				|| versionName.indexOf(File.separatorChar) >= 0)
		{
			sendMessage(MSG_ERROR, 0, LocalStrings.version_check_tips_invalid_response);
			return;
		}
		// folderPath is appended unchanged, so "/app/upgrade" gives the storage root followed by
		// /app/upgrade; null puts the file at the storage root.
		String dirPath = Environment.getExternalStorageDirectory().getPath() + (folderPath == null ? "/" : folderPath);
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs())
		{
			sendMessage(MSG_ERROR, 0, LocalStrings.common_error_disk_no_write_permission);
			return;
		}
		// For example, product "demo" and version "2.1.0" give demo-2.1.0.apk, which is downloaded
		// first as demo-2.1.0.apk.tmp.
		File apkFile = new File(dir, LocalSettings.getProductName() + "-" + versionName + ".apk");
		File tempFile = new File(dir, apkFile.getName() + ".tmp");

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection(DataHttpConnection.debugProxy());
			conn.setConnectTimeout(LocalSettings.getRequestConnTimeoutMs());
			conn.setReadTimeout(LocalSettings.getRequestReadTimeoutMs());
			// Any status other than 200 is reported as a server connection error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				sendMessage(MSG_ERROR, 0, LocalStrings.common_error_network_connect_server);
				return;
			}
			// getContentLength is -1 when the server sends no length. total is then not positive,
			// and progress stays at 0 until the final 100.
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = 0;
			long lastSentTime = 0;
			in = conn.getInputStream();
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				// Returning here still runs finally, which deletes the temporary file because the
				// flag is set.
				if (mIsCancelled)
				{
					return;
				}
				out.write(buffer, 0, count);
				done += count;
				// The percent uses long arithmetic, so 3,500,000 of 7,000,000 bytes gives 50. A
				// message goes out only when the percent has changed and at least freshTime ms
				// have passed; with a freshTime of 0, every whole-percent change is sent.
				int percent = (total > 0) ? (int) (done * 100 / total) : 0;
				long now = System.currentTimeMillis();
				if (percent != lastPercent && now - lastSentTime >= freshTime)
				{
					lastPercent = percent;
					lastSentTime = now;
					sendMessage(MSG_PROGRESS, percent, null);
				}
			}
			// Closing inside try makes a failed flush count as an IOException. Setting out to null
			// keeps finally from closing it a second time.
			out.close();
			out = null;
		}
		catch (IOException e)
		{
			AppUtil.print(e);
			// The partial file is removed before the error is reported.
			tempFile.delete();
			sendMessage(MSG_ERROR, 0, LocalStrings.common_error_network_error_tips);
			return;
		}
		finally
		{
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null)
			{
				conn.disconnect();
			}
			if (mIsCancelled)
			{
				tempFile.delete();
			}
		}

		// An empty packageValid skips the check. Otherwise it is compared, ignoring case, with the
		// file's MD5 hex; if hashing fails, fileMd5 stays null and never matches.
		String packageValid = upgradeInfo.getString("packageValid").trim();
		String fileMd5 = null;
		try
		{
			fileMd5 = Md5.md5_file(tempFile.getPath());
		}
		catch (Throwable e)
		{
			AppUtil.print(e);
		}
		if (!TextUtils.isEmpty(packageValid) && !packageValid.equalsIgnoreCase(fileMd5))
		{
			tempFile.delete();
			sendMessage(MSG_ERROR, 0, LocalStrings.version_check_tips_verify_failed);
			return;
		}
		// An older file of the same name is removed first, because renameTo is not guaranteed to
		// replace an existing file.
		apkFile.delete();
		if (!tempFile.renameTo(apkFile))
		{
			tempFile.delete();
			sendMessage(MSG_ERROR, 0, LocalStrings.common_error_write_to_file_failed);
			return;
		}
		// The final 100 is sent explicitly, because throttling may have skipped it or the length
		// may have been unknown.
		sendMessage(MSG_PROGRESS, 100, null);
		sendMessage(MSG_FINISHED, 100, null);

		try
		{
			Intent intent = AppVersionCheck.getIntentFromFile(apkFile.getPath());
			// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (Throwable e)
		{
			// No installer to open: the finished notification still leads to the file.
			AppUtil.print(e);
		}
	}

	/**
	 * Close failures are ignored, since the outcome has already been decided by then.
	 */
	private static void closeQuietly(java.io.Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (Throwable e)
			{
			}
		}
	}
}
