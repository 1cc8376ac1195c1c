/*
 * Grid cell for an image grid whose backing list and grid view are static fields of
 * CopyClassCircleNewOrEditActivity. Each item is either the add tile or a picture with a delete
 * button. A delete calls the server first. On success, it removes the item at this cell's
 * mPosition from the static mDataResult and hands the list back to the static mDataGridView to
 * redraw. That activity must therefore have set both fields before a delete is tapped.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.page.classcircle.CopyClassCircleNewOrEditActivity;
import com.squareup.picasso.Picasso;

public class ClassCicleActivityCutAndAddGridViewCell extends DataCell {

	private ImageView mImgAdd;
	private ImageView mDelete;
	private ImageView mImg;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.common_issue_mutilpic_item;
	}


	@Override
	public void bindView() {
		mImg = (ImageView) findViewById(R.id.grid_item_image);
		mImgAdd = (ImageView) findViewById(R.id.grid_item_add);
		mDelete = (ImageView) findViewById(R.id.item_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item's mIsEdit flag picks the delete path. True deletes by the image id
				// through ApiClassGroup.delImage; false deletes by imgUrl through
				// ApiUpload.delImageUrl.
				boolean mIsEdit=mDetail.getBool("mIsEdit");
				Log.i("mIsEdit", "mDetail mIsEdit="+ mIsEdit);
				if(mIsEdit){
					new DetailImageDeleteTask(mDetail.getString("id")).execute();
				}else {
					new ImageDeleteTask(mDetail.getString("imgUrl")).execute();
				}

			}
		});
	}

	@Override
	public void bindData() {
		// An isAdd item shows only the add icon; every other item shows the picture and its delete
		// button.
		if(mDetail.getBool("isAdd")){
			mImgAdd.setVisibility(View.VISIBLE);
			mDelete.setVisibility(View.GONE);
			mImg.setVisibility(View.GONE);
		}else {
			mImg.setVisibility(View.VISIBLE);
			mImgAdd.setVisibility(View.GONE);
			mDelete.setVisibility(View.VISIBLE);
			// The picture loads at 100dp square and center-cropped, with the error placeholder
			// shown both while loading and on failure. An empty imgUrl sets that placeholder
			// directly.
			if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
				Picasso.with(getContext()).load(mDetail.getString("imgUrl"))
				.placeholder(R.drawable.common_image_square_placeholder_error)
				.resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100)).centerCrop()
				.error(R.drawable.common_image_square_placeholder_error)
				.into(mImg);
			} else {
				mImg.setImageResource(R.drawable.common_image_square_placeholder_error);
			}
		}
	}

	private class DetailImageDeleteTask extends ProgressTipsTask{

		private String mImageIdPos;

		public DetailImageDeleteTask(String mImageLocation) {
			this.mImageIdPos=mImageLocation;
		}

		@Override
		protected DataResult doInBackground(String... arg0) {
			return ApiClassGroup.delImage(mImageIdPos);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// The server message is shown on success and on failure alike; only success changes
			// the grid.
			Tips.showTips(result.message);
			if(!result.hasError){
				CopyClassCircleNewOrEditActivity.mDataResult.removeByIndex(mPosition);
				CopyClassCircleNewOrEditActivity.mDataGridView.setupData(CopyClassCircleNewOrEditActivity.mDataResult);
			}
		}

	}

	private class ImageDeleteTask extends ProgressTipsTask{

		private String mDelImagePath;

		public ImageDeleteTask(String delImagePath) {
			this.mDelImagePath=delImagePath;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUpload.delImageUrl(mDelImagePath);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			if(!result.hasError){
				CopyClassCircleNewOrEditActivity.mDataResult.removeByIndex(mPosition);
				CopyClassCircleNewOrEditActivity.mDataGridView.setupData(CopyClassCircleNewOrEditActivity.mDataResult);
			}
		}

	}

}
