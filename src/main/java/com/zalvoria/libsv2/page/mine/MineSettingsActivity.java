/*
 * Settings screen with two lists built from data items whose boolean key names the action. Both
 * lists are drawn by SettingsListCell and handled by one onItemClick. The first list holds account
 * items and is hidden when no user is logged in. The second holds cache clearing, update checking,
 * a service call, an optional debug proxy entry and about. The shown cache size is the image cache
 * directory plus the database cache; the clearCache task deletes both and rebuilds the second
 * list, which refreshes the size and mCacheSize. Logging out clears the local login, returns
 * LOGOUT_RESULT_CODE to the caller and notifies the server on a separate thread.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.upgrade.AppVersionCheck;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.user.MessageNoDisturbHomeListActivity;
import com.zalvoria.libsv2.page.user.ModifyPasswordActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.qihoo.appstore.updatelib.UpdateManager;

import java.io.File;
import java.io.FileInputStream;

public class MineSettingsActivity extends KwbBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Taken from the class hash code. The caller opened this screen with startActivityForResult
	 * and request code 0, so it can compare the result code with this value to detect a logout.
	 */
	public static final int LOGOUT_RESULT_CODE = MineSettingsActivity.class
			.hashCode();
	private static final String PICASSO_CACHE = "picasso-cache";

	private DataListView mListView1;
	private DataListView mListView2;
	/**
	 * Size text from the last build of the second list. When it is empty, a tap on the clear item
	 * does nothing.
	 */
	private String mCacheSize = "";
	/**
	 * Set by getCacheDbSize, so buildListView2Result must have run before clearCache deletes this
	 * file.
	 */
	private File mCacheFile = null;
	private DataItem mCheckVersionItem = new DataItem();

	public static void showSettingsActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MineSettingsActivity.class);
		activity.startActivityForResult(intent,0);
	}

	@Override
	protected void onInitParams(Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mine_settings_activity);
		initTitleView();
		initListView1();

		mListView2 = (DataListView) findViewById(R.id.settings_listview2);
		mListView2.setDataCellClass(SettingsListCell.class);
		mListView2.setupData(buildListView2Result());
		mListView2.setOnItemClickListener(this);

		if (UserInfo.hasLogined()) {
			findViewById(R.id.settings_btn_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.settings_btn_logout).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tips.showConfirm("注销确认", "你确定要注销吗？",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == DialogInterface.BUTTON_POSITIVE) {
												UserInfo.setUserLogout();
												//退出登录页面
												MineSettingsActivity.this.setResult(LOGOUT_RESULT_CODE);
												// The screen finishes at once. The server call runs
												// on its own thread, and its outcome is neither
												// awaited nor reported.
												finish();
												//通知服务器注销登录
												new Thread(){
													public void run() {
														ApiUser.logout();
													};
												}.start();
												
											}
										}
									});
						}
					});
		} else
			findViewById(R.id.settings_btn_logout).setVisibility(View.GONE);
	}

	private void initTitleView() {
		TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
		topView.setTitle("设置");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MineSettingsActivity.this.backToParentActivity();
			}
		});
	}

	private void initListView1() {
		DataResult listData = new DataResult();
		// The do-not-disturb item is added first, and only when the product name equals this
		// value, so the password item sits at position 0 or 1.
		if ("appteacher".equals(LocalSettings.getProductName())) {
			DataItem item = new DataItem();
			item.setBool("nodisturbing", true);
			item.setString("title", "消息免打扰");
			listData.addItem(item);
		}
		DataItem item = new DataItem();
		item.setBool("modifypassword", true);
		item.setString("title", "修改登录密码");
		listData.addItem(item);

		mListView1 = (DataListView) findViewById(R.id.settings_listview1);
		mListView1.setDataCellClass(SettingsListCell.class);
		mListView1.setupData(listData);
		mListView1.setOnItemClickListener(this);
		if (!UserInfo.hasLogined()) 
			mListView1.setVisibility(View.GONE);
		else
			mListView1.setVisibility(View.VISIBLE);
	}

	private DataResult buildListView2Result() {
		DataResult listData = new DataResult();
		DataItem item = new DataItem();
		item.setBool("clearcache", true);
		item.setString("title", "清除缓存");
		// getCacheDbSize walks the cache directory on each call, so this walk happens twice.
		// mCacheSize keeps the same text that the row shows.
		item.setString("desc", getCacheDbSize());
		mCacheSize = getCacheDbSize();
		listData.addItem(item);

		// The desc set here is replaced a few lines below by the current version text, so the row
		// shows the version rather than the checking state.
		setCheckVersionTitle();
		mCheckVersionItem.setBool("checkupdates", true);
		mCheckVersionItem.setString("title", "检查更新");
		mCheckVersionItem
				.setString("desc", "当前版本 v" + AppUtil.appVersionName());
		listData.addItem(mCheckVersionItem);

		item = new DataItem();
		item.setBool("servicecall", true);
		item.setString("title", "客服电话");
		item.setString("desc", "021-00000000");
		listData.addItem(item);

		if (AppUtil.allowDebug()) {
			item = new DataItem();
			item.setBool("devsettings", true);
			item.setString("title", "调试代理服务器");
			listData.addItem(item);
		}
		item = new DataItem();
		item.setBool("aboutus", true);
		item.setString("title", "关于我们");
		listData.addItem(item);
		return listData;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both lists share this listener. The item is found by position in the tapped list, and
		// the first flag that is true picks the action.
		if (parent instanceof DataListView) {
			DataItem item = ((DataListView) parent).getDataItem(position);
			if (item.getBool("clearcache")) {
				// A blank cache size skips the confirmation, so nothing is cleared.
				if (!("").equals(mCacheSize.toString().trim())) {
					Tips.showConfirm(getString(R.string.mine_setting_clear_msg),  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								new clearCache().execute("");

							}
						}
					});
				}
			} else if (item.getBool("checkupdates")) {
				// No new check starts while one is in progress.
				if (!AppVersionCheck.hasCheckingVersion()) {
					UpdateManager.checkUpdate(this);
							
				}
			} else if (item.getBool("servicecall")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:021-00000000"));
	            startActivity(intent); 
			} else if (item.getBool("aboutus")) {
				MineAboutUsActivity.showAboutUsActivity(MineSettingsActivity.this);
			} else if (item.getBool("devsettings")) {
				MineDevSettingsActivity.showDevActivity(this);
			} else if (item.getBool("modifypassword")) {
				ModifyPasswordActivity.showModifyPassword(this);
			}  else if (item.getBool("nodisturbing")) {
				MessageNoDisturbHomeListActivity.showActivity(this);
			}
		}
	}

	private String getCacheDbSize() {
		mCacheFile = new File(AppMain.getApp().getCacheDir(), PICASSO_CACHE);
		long fileSize = 0;
		try {
			// Any exception counts as zero. For example, when the directory is missing, listFiles
			// returns null and reading its length throws, so only the database cache size is
			// counted.
			fileSize = getFileSizes(mCacheFile);
		} catch (Exception e) {
		}
		fileSize += AppCoreInfo.getCacheDbLongSize();
		String size = AppUtil.getStringSize(fileSize);
		// A size text starting with "0" is returned as empty, which also disables clearing in
		// onItemClick.
		if (size.startsWith("0"))
			return "";
		return size;
	}

	private void setCheckVersionTitle() {
		String title = "";
		if (AppVersionCheck.hasCheckingVersion())
			title = getString(R.string.mine_setting_version_checking);
		else if (AppVersionCheck.hasNewVersion())
			title = getString(R.string.mine_setting_new_version);
		else
			title = getString(R.string.mine_setting_nonew_version);
		mCheckVersionItem.setString("desc", title);
	}

	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		// Sums file sizes depth first through every subdirectory.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			try {
				// On a fresh file stream, available() reports the bytes left to read, which here
				// is the file length as an int.
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			// A missing file is created empty and counts as zero.
			file.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 清空缓存的文件
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {
		// Deletion runs depth first, children before their directory, because File.delete does not
		// remove a non-empty directory. Failed deletes are ignored.
		if (!file.exists()) {
			Log.e("删除文件", "文件不存在!");
			return;
		} else {
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					deleteFile(f);
				}
				file.delete();
			}

		}
	}

	/**
	 * Row view for both lists, showing the item's title and desc.
	 */
	private static class SettingsListCell extends DataCell {
		private TextView mTitleView;
		private TextView mDescView;
		private View mTopLine;
		private View mBottomLine;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.mine_settings_list_item;
		}

		@Override
		public void bindView() {
			mTitleView = (TextView) findViewById(R.id.item_title);
			mDescView = (TextView) findViewById(R.id.item_desc);
			mTopLine = findViewById(R.id.item_top_line);
			mBottomLine = findViewById(R.id.item_bottom_line);
		}

		@Override
		public void bindData() {

			mTitleView.setText(mDetail.getString("title"));
			mDescView.setText(mDetail.getString("desc"));
			// Only the first row draws a top line. The last row gets a solid bottom line, and
			// other rows get the split-line drawable.
			if (mPosition == 0)
				mTopLine.setVisibility(View.VISIBLE);
			else
				mTopLine.setVisibility(View.GONE);
			if (mPosition == mAdapter.getDataCount() - 1)
				mBottomLine.setBackgroundColor(Color.parseColor("#D7D7D7"));
			else
				mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
		}
	}

	/**
	 * Clearing runs through ProgressTipsTask with an unused argument. doInBackground returns null,
	 * and onTaskFinished then shows a tip and rebuilds the second list.
	 */
	private class clearCache extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground(String... params) {
			// Clears the database cache, then removes the image cache directory itself. The next
			// size read finds no directory and counts it as zero.
			AppCoreInfo.cleanDbCache();
			deleteFile(mCacheFile);
			return null;
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(R.string.mine_setting_clear_cache);
			// Rebuilding recomputes the size and mCacheSize, so both the row and the check in
			// onItemClick see the new value.
			mListView2.setupData(buildListView2Result());
		}
	}
}
