/*
 * Binds one dose detail record from mDetail to a list row. It shows the medicine name and remark
 * only when they are present, fills a non-scrolling grid of photo thumbnails from the record's
 * "pic" array, and shows the cancel label when "isDelete" is true. bindView finds the views and
 * wires the photo click handler, and bindData then runs for each record. Tapping a photo that has
 * an imgUrl gathers up to the first nine grid entries that have an imgUrl and opens them in
 * PhotoBrowseActivity, with each "imgUrl" also synced into "url".
 */
package com.zalvoria.libsv2.page.morncheck.cell;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;

public class DoseDetailCell extends DataCell {
	protected TextView mCancel;
	protected TextView mTitle;
	protected DataGridView mPhotoPreviewGridView;
	protected TextView mRemark;

	private LinearLayout mTitleLayout;
	private LinearLayout mRemarkLayout;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.dose_list_detail_item;
	}

	@Override
	public void bindView() {
		mTitleLayout = (LinearLayout) findViewById(R.id.item_title_layout);
		mRemarkLayout = (LinearLayout) findViewById(R.id.item_remark_layout);
		mTitle = (TextView) findViewById(R.id.item_title);
		mCancel = (TextView) findViewById(R.id.item_cancel);
		mRemark = (TextView) findViewById(R.id.item_remark);
		mPhotoPreviewGridView = (DataGridView) findViewById(R.id.take_photo_preview);
		// Each thumbnail is drawn by PhotoPreviewCell, which reads thumImgUrl, imgUrl, title and
		// position from the entries that bindData puts into this grid.
		mPhotoPreviewGridView.setDataCellClass(PhotoPreviewCell.class);
		// Scrolling is off because bindData sizes the grid's width to hold every photo at once.
		mPhotoPreviewGridView.setScrollEnable(false);
		mPhotoPreviewGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPhotoPreviewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on an entry with no imgUrl does nothing.
				if (!TextUtils.isEmpty(mPhotoPreviewGridView.getDataItem(
						position).getString("imgUrl"))) {
					DataResult res = new DataResult();
					int max = 9;
					DataResult photosResult = mPhotoPreviewGridView
							.getDataList();
					if (!photosResult.hasError) {
						// The browse list is capped at nine: 12 photos give max 9, and 4 photos
						// give max 4. Entries without imgUrl are skipped, so res may hold fewer
						// than max.
						max = photosResult.getItemsCount() <= 9 ? photosResult
								.getItemsCount() : 9;
						if (max > 0) {
							for (int i = 0; i < max; i++) {
								DataItem item = photosResult.getItem(i);
								if (!TextUtils.isEmpty(item.getString("imgUrl"))) {
									res.addItem(item);
								}
							}
						}
					}
					if (!res.hasError && res.getItemsCount() > 0) {
						// The adapter's context must be an Activity or this cast throws. The
						// tapped grid position is passed unchanged as the starting index.
						PhotoBrowseActivity.showPhoto((Activity) mAdapter
								.getContext(), res.makeCopy()
								.syncItemsDataFromKey("imgUrl", "url"),
								position);
					}

				}
			}
		});
	}

	@Override
	public void bindData() {
		if (!TextUtils.isEmpty(mDetail.getString("medicineName"))) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTitle.setText(mDetail.getString("medicineName"));
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		// Each optional section is hidden when its text is empty, so a row never keeps text from a
		// record bound earlier.
		if (!TextUtils.isEmpty(mDetail.getString("remark"))) {
			mRemarkLayout.setVisibility(View.VISIBLE);
			mRemark.setText(mDetail.getString("remark"));
		} else {
			mRemarkLayout.setVisibility(View.GONE);
		}
		DataItemArray lst = mDetail.getDataItemArray("pic");
		if (lst.size() >= 1) {
			mPhotoPreviewGridView.setVisibility(View.VISIBLE);
			DataResult result = new DataResult();
			result.append(lst);
			mPhotoPreviewGridView.setupData(result);
			// The width is 80dp per photo: if dip2px(80) gives 160 px, three photos make the grid
			// 480 px wide.
			ViewUtil.width(mPhotoPreviewGridView)
					.setWidth(DeviceUtil.dip2px(80)
							* result.getItemsCount());
		} else {
			mPhotoPreviewGridView.setVisibility(View.GONE);
		}
		
		// Both branches set the visibility, so the cancel label always matches the current
		// record's "isDelete" flag.
		if(mDetail.getBool("isDelete")){
			mCancel.setVisibility(View.VISIBLE);
		}else{
			mCancel.setVisibility(View.GONE);
		}
	}
}
