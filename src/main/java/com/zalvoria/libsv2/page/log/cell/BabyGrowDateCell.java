/*
 * Binds one growth-log list row, which is either a year heading or a dated entry with up to nine
 * photos, a message, a publisher name and a delete control. bindView looks up the views and wires
 * the photo grid and the delete button. bindData fills them from mDetail for each row, using
 * buildGridData for the grid and getYear and getMonth for the date labels. Confirming a delete
 * runs a background task that refreshes the adapter on success.
 */
package com.zalvoria.libsv2.page.log.cell;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGrowth;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.user.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BabyGrowDateCell extends DataCell {
	private DataGridView mGridView;
	private TextView mContent;
	private TextView mPublisher;
	private ImageView mImageView;
	
	private TextView mDelete;
	
	private TextView mYear;
	private TextView mMonth;
	
	/**
	 * Last data given to the grid's setupData; bindData re-binds the grid only when the newly
	 * built data differs from it.
	 */
	protected DataResult mImageGridCacheData;
	/**
	 * Shared by getYear and getMonth. A string that does not start with yyyy-MM-dd throws
	 * ParseException, and both methods then return null.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void bindView() {
		mGridView = (DataGridView)findViewById(R.id.item_gridview);
		mContent = (TextView)findViewById(R.id.item_content);
		
		mPublisher = (TextView)findViewById(R.id.item_publisher);

		mImageView= (ImageView)findViewById(R.id.item_img_pic);
		mYear = (TextView)findViewById(R.id.item_year);
		mMonth = (TextView)findViewById(R.id.item_month);
		
		if (mGridView != null){
			mGridView.setDataCellClass(BabyGrowLogGridViewCell.class);
			
			mGridView.setSelector(new ColorDrawable(0));
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DataResult dr = mGridView.getDataList();
					if (dr != null){
						// The grid list goes through makeCopy before imgUrl values are synced to
						// url, and the tapped position is the first photo shown.
						DataResult photoList = dr.makeCopy().syncItemsDataFromKey("imgUrl", "url");
						PhotoBrowseActivity.showPhoto((Activity)getContext(), photoList, position);
					}
				}
			});
		}

		mDelete = (TextView) findViewById(R.id.item_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tips.showConfirm("确认删除?",
						new DialogInterface.OnClickListener() {
					@Override
							public void onClick(DialogInterface dialog, int which) {
						// -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm button starts
						// the delete.
						if (which == -1){
							new deleteGrowthRecord().execute();
						}
					}
				});
			}
		});
	  }

	/**
	 * Deletes the current row by its studentId and id; on success the adapter reloads all data,
	 * and on error only a failure tip is shown.
	 */
	private class deleteGrowthRecord extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiGrowth.deleteGrowthRecord(mDetail.getString("studentId"), mDetail.getString("id"));
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
			if (result.hasError){
				Tips.showTips("删除失败");
			}else{
				Tips.showTips("删除成功");
				mAdapter.refreshData();
			}
		}
	}
	
	@Override
	public void bindData() {
		// Year heading rows reuse mMonth for the titleYear text and hide every other content view.
		if (mDetail.getBool("isTitleYear")){
			mMonth.setVisibility(View.VISIBLE);
			mMonth.setText(mDetail.getString("titleYear"));
			mYear.setVisibility(View.GONE);
			mContent.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
			mPublisher.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
		}else{
			if (!TextUtils.isEmpty(mDetail.getString("recordDateStr"))) {
				mYear.setVisibility(View.VISIBLE);
				mMonth.setVisibility(View.VISIBLE);
				mYear.setText(getYear(mDetail.getString("recordDateStr")));
				mMonth.setText(getMonth(mDetail.getString("recordDateStr")));
			}else{
				mYear.setVisibility(View.GONE);
				mMonth.setVisibility(View.GONE);
			}
	
			mGridView.setVisibility(View.VISIBLE);
			if (mGridView != null) { // 防止列表快速滑动，数据重复提交
				DataResult imagesData = buildGridData(mDetail);
				if (mImageGridCacheData == null || !mImageGridCacheData.equals(imagesData)) {
					mImageGridCacheData = imagesData;
					// One photo uses one column and two to nine photos use three; buildGridData
					// also flags a lone photo with isSinglePic for the grid cell's larger size.
					if (imagesData.getItemsCount() == 1) {
						mGridView.setNumColumns(1);
					} else {
						mGridView.setNumColumns(3);
					}
					mGridView.setupData(imagesData);
				}
			}
	
			if (!TextUtils.isEmpty(mDetail.getString("messageContent"))) {
				mContent.setVisibility(View.VISIBLE);
				mContent.setText(mDetail.getString("messageContent"));
			}else{
				mContent.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(mDetail.getString("nickName"))) {
				mPublisher.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mPublisher.setText(mDetail.getString("nickName"));
			}else{
				mPublisher.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			}
		}
		// Runs for heading and entry rows alike; INVISIBLE rather than GONE keeps the button's
		// space in the layout.
		if (mDetail.getString("userId").equals(UserInfo.getUserId())){
			mDelete.setVisibility(View.VISIBLE);
		}else{
			mDelete.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A missing pic array gives empty data, and longer arrays are cut to nine from the end, so
	 * twelve pictures lose their last three.
	 */
	public DataResult buildGridData(DataItem dataItem) {
		DataItemArray pics = dataItem.getDataItemArray("pic");
		if (pics == null){
			pics = new DataItemArray();
		}else{
			pics = pics.makeCopy();
		}
		final int max = 9;
		while(pics.size() > max){
			pics.removeLastItem();
		}
		DataResult dr = new DataResult();
		dr.append(pics);
		if (dr.getItemsCount() == 1){
			dr.setAllItemsToBooleanValue("isSinglePic", true);
		}
		return dr;
	}

	public static String getYear(String date) {
		String year = null;
		try {
			Date dt = sdf.parse(date);
			// Date.getYear counts from 1900, so 1900 is added back before the year suffix.
			int y = dt.getYear() + 1900;
			year = y + "年";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return year;
	}
	
	private static String getMonth(String date) {
		String moth = null;
		try {
			Date dt = sdf.parse(date);
			// getMonth is zero-based, so 1 is added before the month suffix; getDate is already
			// the day of the month.
			int m = dt.getMonth();
			int d = dt.getDate();
			moth = m+1 + "月" + d + "日";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return moth;
	}
}
