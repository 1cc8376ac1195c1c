/*
 * Sizes and loads one picture in a post's image grid, picking the layout from flags in the row
 * data: isSinglePic first, then isFourPic, otherwise a three-column grid. Each branch sets the
 * image view's size through ViewUtil before loading. Each one falls back to the error drawable
 * when imgUrl is empty.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class HomeListPicGridViewCell extends DataCell {

	private ImageView mImageView = null;


	@Override
	public int getCellViewLayoutID() {
		return R.layout.recipes_gridview_item;
	}

	@Override
	public void bindView() {
		mImageView = (ImageView) findViewById(R.id.recipes_grid_image);

	}

	@Override
	public void bindData() {
		
		if (mDetail.getBool("isSinglePic")) {
			// A single picture spans the screen width minus 100 dp and is 0.68 times as tall. For
			// example, on a 1080 px screen where 100 dp is 300 px, the width is 780 and the height
			// is (int)(780 * 0.68) = 530.
			int picWith = DeviceUtil.getScreenPixelsWidth() - DeviceUtil.dip2px(100);
			int pirHeight = (int) (picWith * 0.68);
			ViewUtil.width(mImageView).setHeight(pirHeight).setWidth(picWith);
			if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
				Picasso.with(getContext()).load(mDetail.getString("imgUrl")).resize(DeviceUtil.dip2px(picWith), DeviceUtil.dip2px(pirHeight))
						.centerInside().placeholder(R.drawable.common_image_rectangle_placeholder)
						.error(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			} else {
				Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			}

		} else if (mDetail.getBool("isFourPic")) {

			// Four pictures use two columns, so on that screen each is a (1080 - 300) / 2 = 390 px
			// square. The image is resized to the same square and center-cropped.
			int picWith = (DeviceUtil.getScreenPixelsWidth() - DeviceUtil.dip2px(100)) / 2;
			ViewUtil.width(mImageView).setWidth(picWith).setHeight(picWith);
			if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
				Picasso.with(getContext()).load(mDetail.getString("imgUrl")).resize(picWith, picWith).centerCrop()
						.placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.common_image_rectangle_placeholder_error)
						.into(mImageView);
			} else {
				Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			}

		} else {
			// Any other count uses three columns, giving (1080 - 300) / 3 = 260 px squares on that
			// screen.
			int picWith = (DeviceUtil.getScreenPixelsWidth() - DeviceUtil.dip2px(100)) / 3;

			ViewUtil.width(mImageView).setWidth(picWith).setHeight(picWith);
			if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
				Picasso.with(getContext()).load(mDetail.getString("imgUrl")).resize(picWith, picWith).centerCrop()
						.placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.common_image_rectangle_placeholder_error)
						.into(mImageView);
			} else {
				Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			}
		}
	} 

}
