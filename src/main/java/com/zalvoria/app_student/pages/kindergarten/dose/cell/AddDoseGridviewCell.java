/*
 * Draws one square tile of an image grid whose data item either marks an add button or carries
 * image URLs. An add item shows the add icon; otherwise Picasso loads the thumbnail URL, or the
 * full image URL when there is no thumbnail; with neither, the tile shows the placeholder image.
 */
package com.zalvoria.app_student.pages.kindergarten.dose.cell;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.squareup.picasso.Picasso;

public class AddDoseGridviewCell extends DataCell {
	private ImageView mImg;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.dose_add_gridview_item;
	}

	@Override
	public void bindView() {
		// bindData reads mImg, so it relies on this lookup having run first.
		mImg = (ImageView) findViewById(R.id.grid_item_image);

	}
	@Override
	public void bindData() {

		// isAdd is checked first, so an add tile shows the icon even when it also has URLs.
		// thumImgUrl wins over imgUrl. Both loads resize to the same square and centre-crop, and
		// every branch sets an image.
		if (mDetail.getBool("isAdd")) {
			mImg.setImageResource(R.drawable.libsv2_icon_grid_add_normal);
		} else if(!TextUtils.isEmpty(mDetail.getString("thumImgUrl"))){
			Picasso.with(getContext()).load(mDetail.getString("thumImgUrl")).resize(DeviceUtil.dip2px(100f), DeviceUtil.dip2px(100f)).centerCrop().placeholder(R.drawable.common_image_square_placeholder_error).error(R.drawable.common_image_square_placeholder_error).into(mImg);
		}else if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
			Picasso.with(getContext()).load(mDetail.getString("imgUrl")).placeholder(R.drawable.common_image_square_placeholder_error).resize(DeviceUtil.dip2px(100f), DeviceUtil.dip2px(100f)).centerCrop().error(R.drawable.common_image_square_placeholder_error).into(mImg);
		} else {
			mImg.setImageResource(R.drawable.common_image_square_placeholder_error);

		}

	}
}
