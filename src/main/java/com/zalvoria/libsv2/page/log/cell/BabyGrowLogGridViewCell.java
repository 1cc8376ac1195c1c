/*
 * Shows one photo in the growth-log grid: it sizes the image view from the screen width and loads
 * imgUrl with Picasso, or the error drawable when the URL is empty.
 */
package com.zalvoria.libsv2.page.log.cell;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.squareup.picasso.Picasso;

public class BabyGrowLogGridViewCell extends DataCell {
	private ImageView mImageView = null;
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.recipes_gridview_item;
	}
	@Override
	public void bindView() {
		mImageView = (ImageView)findViewById(R.id.recipes_grid_image);
	}

	@Override
	public void bindData() {
		if (mDetail.getBool("isSinglePic")){
			// Lone photo: half the screen width less 20dp, with a height of 0.68 of that. If
			// getScreenPixelsWidth gives 1080 and dip2px(20) gives 60, the view is 480 by 326.
			int screenWidth = DeviceUtil.getScreenPixelsWidth()/2 - DeviceUtil.dip2px(20); 
			ViewUtil.width(mImageView).setHeight((int)(0.68*screenWidth)).setWidth(screenWidth);
			if(!TextUtils.isEmpty(mDetail.getString("imgUrl"))){
				Picasso.with(getContext()).load(mDetail.getString("imgUrl")).resize(DeviceUtil.dip2px(145), DeviceUtil.dip2px(90)) .centerCrop()
				.placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			}else{
				Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			}
		}else{
			// Several photos: three square columns share half the screen width less 18dp. With
			// 1080 and dip2px(18) at 54, each view is 162 by 162.
			int screenWidth = DeviceUtil.getScreenPixelsWidth()/2 - DeviceUtil.dip2px(18);
			int imgWith = screenWidth/3;
			ViewUtil.width(mImageView).setWidth(imgWith).setHeight(imgWith);
			if(!TextUtils.isEmpty(mDetail.getString("imgUrl"))){
				Picasso.with(getContext()).load(mDetail.getString("imgUrl")).resize(DeviceUtil.dip2px(STORE.GOROWTH_LOG_LIST_GRID_PIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.GOROWTH_LOG_LIST_GRID_PIC_WIDTH_OR_HEIGHT_DP)).centerCrop()
				.placeholder(R.drawable.common_image_rectangle_placeholder)
				.error(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			}else{
				Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			}
		}
	}


}
