/*
 * Shows upgrade dialogs for a new client version and tracks the resulting APK download in a single
 * status-bar notification. forceUpgradeInfo and normalUpgradeInfo first call getFilePath to set
 * the target folder and file name. On confirmation they pass clientInfo and mUpgradeHandler to
 * AppVersionCheck.checkIntent. The handler turns download messages into creating, updating,
 * finishing or cancelling the notification, and it shares mNotificationManager and mNotification
 * between cases. A start message must come before progress, finish or error messages, because only
 * initNotification assigns the manager.
 */
package com.zalvoria.libsv2.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.device.Storage;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.upgrade.AppVersionCheck;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.morncheck.mycamera.util.ImageUtil;

import java.io.File;

public class UpgradeTool {

	/**
	 * Because the id is fixed, every post replaces the same notification and cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 291;
	private String mFolder_path;
	private String mFile_name;

	private NotificationManager mNotificationManager;
	private Notification mNotification;

	public void forceUpgradeInfo(final DataItem clientInfo) {
		// Runs before the dialog so mFolder_path and mFile_name are set by the time download
		// messages arrive.
		getFilePath(clientInfo);
		String versionname = clientInfo.getString("versionName").trim();
		String updatelog = clientInfo.getString("updateContent").trim();
		String content = String.format(
				AppCoreInfo.getString(R.string.version_check_tips_force_upgrade),
				versionname, updatelog);
		Tips.showAlert(AppMain.getApp().getString(R.string.version_check_tips_new_version), content,
				AppMain.getApp().getString(R.string.version_check_button_force_upgrade), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The current activity is finished before the download starts; this dialog
						// offers only this button.
						AppActivities.getCurrentActivity().finish();
						AppVersionCheck.checkIntent(clientInfo,
								STORE.APP_SAVE_FOLDER, mUpgradeHandler);
					}
				}, new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning true consumes every key, including back, so keys cannot
						// dismiss the forced dialog.
						return true;
					}
				});
	}

	public void normalUpgradeInfo(final DataItem clientInfo) {
		getFilePath(clientInfo);
		String versionname = clientInfo.getString("versionName").trim();
		String updatelog = clientInfo.getString("updateContent").trim();
		String content = String.format(
				AppCoreInfo.getString(R.string.version_check_tips_has_new_version),
				versionname, updatelog);
		Tips.showConfirm(AppMain.getApp().getString(R.string.version_check_tips_new_version), content,
				AppMain.getApp().getString(R.string.version_check_button_confirm_upgrade),
				AppMain.getApp().getString(R.string.version_check_button_cancel_upgrade),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only the positive button starts the download; the cancel button just
						// closes the dialog.
						if (which == Dialog.BUTTON_POSITIVE) {
							AppVersionCheck.checkIntent(clientInfo,
									STORE.APP_SAVE_FOLDER, mUpgradeHandler);
						}
					}
				}, new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back passes through, so it can dismiss this optional dialog; all other
						// keys are consumed.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return false;
						} else {
							return true;
						}
					}
				});
	}

	// download state messages: 0 start, 1 progress, 2 finished, 3 error, 4 destroy
	private MessageHandler mUpgradeHandler = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Creates the manager and a new notification; the progress and finish cases reuse
				// both.
				initNotification();
				mNotification.contentView.setProgressBar(
						R.id.download_progressbar, 100, 0, false);
				mNotification.contentView.setTextViewText(
						R.id.download_text_apkname, mFile_name);
				mNotification.contentView.setTextViewText(
						R.id.download_progress_text,
						"0" + AppMain.getApp().getString(R.string.common_text_percent));
				// initNotification already set FLAG_AUTO_CANCEL, so during the download the
				// notification carries both flags.
				mNotification.flags |= Notification.FLAG_NO_CLEAR;
				// The content intent wraps an empty Intent, and the notification's hash is used as
				// the request code.
				mNotification.contentIntent = PendingIntent.getActivity(
						AppMain.getApp(), mNotification.hashCode(),
						new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				break;
			case 1:
				// arg1 is a percentage on a fixed scale of 100. For example, arg1 = 42 sets the
				// bar to 42 of 100 and the text to "42" followed by the percent string.
				mNotification.contentView.setProgressBar(
						R.id.download_progressbar, 100, msg.arg1, false);
				mNotification.contentView.setTextViewText(
						R.id.download_progress_text,
						msg.arg1 + AppMain.getApp().getString(R.string.common_text_percent));
				mNotification.flags |= Notification.FLAG_NO_CLEAR;
				mNotification.contentIntent = PendingIntent.getActivity(
						AppMain.getApp(), mNotification.hashCode(),
						new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				break;
			case 2:
				mNotification.contentView.setViewVisibility(
						R.id.download_progressbar, View.GONE);
				// Sets the title to the file name and the text to the success string, with the APK
				// install intent as the action.
				mNotification
						.setLatestEventInfo(
								AppMain.getApp(),
								mFile_name,
								AppCoreInfo.getString(R.string.version_check_tips_download_success_install),
								getNotificationPendingIntent());
				// Auto-cancel lets the finished notification disappear once it is tapped.
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				// The tap action stays the install intent for the downloaded APK.
				mNotification.contentIntent = getNotificationPendingIntent();
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				break;
			case 3:
				// Builds a fresh notification without posting it. This case then fills in the file
				// name and the error text from msg.obj and posts it under the same id, replacing
				// the progress notification.
				secondNotification();
				mNotification.contentView.setViewVisibility(
						R.id.download_progressbar, View.GONE);
				mNotification.contentView.setTextViewText(
						R.id.download_text_apkname, mFile_name);
				mNotification.contentView.setTextViewText(
						R.id.download_progress_text, msg.obj.toString());
				mNotification.contentIntent = PendingIntent.getActivity(
						AppMain.getApp(), mNotification.hashCode(),
						new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				break;
			case 4:
				// Cancels the notification and clears both fields, so a later start message
				// rebuilds everything.
				destroyNotification();
				break;
			default:
				break;
			}
		}
	};

	private void initNotification() {
		mNotificationManager = (NotificationManager) AppMain.getApp().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// The small icon is kwb_student in every case; only the image in the custom layout changes
		// below.
		mNotification = new Notification(R.drawable.kwb_student,
				AppMain.getApp().getString(R.string.version_check_tips_going_now), System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(AppMain.getApp()
				.getPackageName(), R.layout.download_notify_dialog);
		int i;
		// The layout image is kwb_student when the app name equals the literal shown, and
		// kwb_teacher otherwise.
		if (AppUtil.appName().equals("课外表")) {
			i = R.drawable.kwb_student;
		} else {
			i = R.drawable.kwb_teacher;
		}
		Bitmap mLogo = ImageUtil.drawable2Bitmap(AppMain.getApp().getResources().getDrawable(i));
		mNotification.contentView.setImageViewBitmap(R.id.icon, mLogo);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.contentIntent = PendingIntent.getActivity(AppMain.getApp(),
				mNotification.hashCode(), new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Posts the empty layout at once; case 0 then fills it and posts again under the same id.
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * Does what initNotification does, except it neither fetches the manager nor posts, so it
	 * needs the manager from an earlier start message.
	 */
	private void secondNotification() {
		if (mNotificationManager != null) {
			mNotification = null;
		}
		mNotification = new Notification(R.drawable.kwb_student,
				AppMain.getApp().getString(R.string.version_check_tips_going_now), System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(AppMain.getApp()
				.getPackageName(), R.layout.download_notify_dialog);
		int i;
		if (AppUtil.appName().equals("课外表")) {
			i = R.drawable.kwb_student;
		} else {
			i = R.drawable.kwb_teacher;
		}
		Bitmap mLogo = ImageUtil.drawable2Bitmap(AppMain.getApp().getResources().getDrawable(i));
		mNotification.contentView.setImageViewBitmap(R.id.icon, mLogo);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	private void destroyNotification() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFICATION_ID);
			mNotificationManager = null;
		}
		if (mNotification != null) {
			mNotification = null;
		}
	}

	/**
	 * The request code is the notification's hash and the flags are 0; the wrapped intent points
	 * at mFolder_path joined to mFile_name.
	 */
	private PendingIntent getNotificationPendingIntent() {
		PendingIntent contentIntent = PendingIntent.getActivity(
				AppMain.getApp(), mNotification.hashCode(), getIntentFromFile(mFolder_path + File.separator + mFile_name),
				0);
		return contentIntent;
	}

	/**
	 * Builds a view intent aimed at the platform package installer activity for the given path.
	 * Any exception during the build is printed, and the partly built intent is still returned.
	 */
	public static Intent getIntentFromFile(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			File appFile = new File(filePath);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setType("application/vnd.android.package-archive");
			intent.setClassName("com.android.packageinstaller",
					"com.android.packageinstaller.PackageInstallerActivity");
			intent.setData(Uri.fromFile(appFile));
		} catch (Throwable e) {
			AppUtil.print(e);
		}
		return intent;
	}

	private void getFilePath(DataItem clientInfo) {
		String version_name = clientInfo.getString("versionName").trim();
		mFolder_path = Storage.getAppCoreDataDir();
		// Example: product name Foo with versionName " 2.1 " gives Foo-2.1.apk in the app core
		// data directory.
		mFile_name = LocalSettings.getProductName() + "-" + version_name + ".apk";
	}
}
