/*
 * Lets the user tick photos read from the device media store and returns their paths. show starts
 * the screen for a result with a per-call limit, which onInitParams reads. setupViews builds the
 * title bar and the grid, then starts LoadPhotosTask, whose result either fills the grid or shows
 * an error text. Each grid row is a DataItem holding "path" and a "checked" flag. onItemClick
 * flips that flag, keeps mCheckedCount in step, and redraws the cells and the done button.
 * finishWithPaths then collects the flagged paths.
 */
package com.zalvoria.libsv2.util.localalbum.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the phone's photos, newest first, from which several can be ticked; "完成" returns their
 * paths as "paths" under the result code LOCAL_CUSTOM_ALBUM_RESULT.
 */
public class LocalAlbumActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The hash of the class object stays the same within a process but is not a fixed number
	 * across runs, so callers compare resultCode with this field rather than with a stored value.
	 */
	public static final int		LOCAL_CUSTOM_ALBUM_RESULT	= LocalAlbumActivity.class.hashCode();
	/**
	 * Key of the tick flag in each DataItem; LocalPhotoCell reads the same key to draw the check
	 * mark.
	 */
	private static final String	CHECKED_KEY					= "checked";

	/**
	 * The most photos a screen takes in all, named in the tip when the limit is reached.
	 */
	private static int			mMaxChooseCount				= 9;

	/**
	 * How many may still be picked this time.
	 */
	private int					mMaxCount;
	/**
	 * Always equals the number of items whose flag is true, because onItemClick is the only place
	 * that changes either.
	 */
	private int					mCheckedCount				= 0;
	private DataGridView		mGridView;
	private LoadingTextView		mLoadingText;

	public static void show(Activity activity, int maxCount) {
		Intent intent = new Intent();
		intent.putExtra("maxCount", maxCount);
		intent.setClass(activity, LocalAlbumActivity.class);
		// Request code 0; the result arrives with LOCAL_CUSTOM_ALBUM_RESULT as its result code,
		// not RESULT_OK.
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Static, so it changes the limit for every later screen and is the fallback onInitParams uses
	 * when the intent lacks "maxCount".
	 */
	public static void setmMaxChooseCount(int maxChooseCount) {
		mMaxChooseCount = maxChooseCount;
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mMaxCount = bundle.getInt("maxCount", mMaxChooseCount);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.local_album_activity);
		mTopTitleView.setTitle("相册");
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithPaths();
			}
		});
		// Runs before any pick, so the button starts as 完成(0/n) and disabled.
		updateDoneButton();

		mGridView = (DataGridView) findViewById(R.id.local_album_grid);
		mGridView.setDataCellClass(LocalPhotoCell.class);
		mGridView.setOnItemClickListener(this);
		mLoadingText = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingText.showLoadingText();
		// The loading text stays up until onTaskFinished replaces it with the grid or an error
		// message.
		new LoadPhotosTask().execute();
	}

	private void updateDoneButton() {
		mTopTitleView.setRightButtonText("完成(" + mCheckedCount + "/" + mMaxCount + ")");
		// Disabled at zero, so the button cannot return an empty selection.
		mTopTitleView.getRightButton().setEnabled(mCheckedCount > 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItem item = mGridView.getDataItem(position);
		// Positions without a data item are ignored.
		if (item == null) {
			return;
		}
		// Unticking is always allowed, and the limit only blocks new ticks. With mMaxCount 3 and
		// three ticked, tapping a ticked photo drops the count to 2, while tapping an unticked one
		// shows the tip and changes nothing.
		if (item.getBool(CHECKED_KEY)) {
			item.setBool(CHECKED_KEY, false);
			mCheckedCount--;
		} else if (mCheckedCount >= mMaxCount) {
			Tips.showTips("最多只能选择" + mMaxChooseCount + "张照片");
			return;
		} else {
			item.setBool(CHECKED_KEY, true);
			mCheckedCount++;
		}
		// Redraws the cells, so the check mark follows the flag that was just changed.
		mGridView.notifySyncDataSet(true);
		updateDoneButton();
	}

	private void finishWithPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		DataResult photos = mGridView.getDataList();
		// Walks the whole list, so the paths come back in grid order (newest first), not in the
		// order they were ticked.
		for (int i = 0; i < photos.getItemsCount(); i++) {
			if (photos.getItem(i).getBool(CHECKED_KEY)) {
				paths.add(photos.getItem(i).getString("path"));
			}
		}
		Intent intent = new Intent();
		intent.putExtra("paths", paths);
		setResult(LOCAL_CUSTOM_ALBUM_RESULT, intent);
		finish();
	}

	/**
	 * Reads the photo paths from the media store.
	 */
	private class LoadPhotosTask extends SilentTask {
		@Override
		protected DataResult doInBackground(String... params) {
			DataResult result = new DataResult();
			Cursor cursor = null;
			try {
				// Asks only for the file path column, sorted by modification time in descending
				// order so the newest photos come first.
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				// A null cursor skips the loop and yields an empty result, which onTaskFinished
				// reports as an empty album.
				while (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Rows whose file no longer exists are dropped, so every grid cell points at a
					// readable file.
					if (path != null && new File(path).isFile()) {
						DataItem item = new DataItem();
						item.setString("path", path);
						result.addItem(item);
					}
				}
			} catch (Throwable e) {
				// Any failure marks the result as an error, and the finally block still closes the
				// cursor.
				result.hasError = true;
				result.message = "读取相册失败";
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (result.hasError) {
				mLoadingText.showErrorText(result.message);
			} else if (result.getItemsCount() < 1) {
				// An empty album gets its own message instead of an empty grid.
				mLoadingText.showErrorText("相册中没有照片");
			} else {
				mLoadingText.hide();
				mGridView.setupData(result);
			}
		}
	}

	private static class LocalPhotoCell extends DataCell {
		/**
		 * 100 dp in pixels, computed once when the class loads; thumbnails are decoded at this
		 * size and centre-cropped to a square.
		 */
		private static final int	THUMB_SIZE	= DeviceUtil.dip2px(100);
		private ImageView	mImage;
		private ImageView	mCheck;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.local_album_grid_item;
		}

		@Override
		public void bindView() {
			mImage = (ImageView) findViewById(R.id.item_image);
			mCheck = (ImageView) findViewById(R.id.item_check);
		}

		@Override
		public void bindData() {
			Picasso.with(getContext()).load(new File(mDetail.getString("path")))
					.placeholder(R.drawable.common_image_square_placeholder)
					.resize(THUMB_SIZE, THUMB_SIZE).centerCrop()
					.into(mImage);
			// The check image's selected state mirrors the item's flag, so a redraw after
			// onItemClick updates the mark.
			mCheck.setSelected(mDetail.getBool(CHECKED_KEY));
		}
	}
}
