/*
 * Grid cell that shows one recipe photo as a square sized so three fit across the screen, loading
 * the item's imgUrl with Picasso or showing the error placeholder when there is none.
 */
package com.zalvoria.libsv2.page.recipes.cell;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class RecipeGridViewCell extends DataCell {
	
	private ImageView mImageView = null;
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.recipes_gridview_item;
	}
	
	@Override
	public void bindView() {
		mImageView = (ImageView) findViewById(R.id.recipes_grid_image);
		// Side length for three columns after 50dp and two 10dp gaps come off the width; e.g. a
		// 1080px screen where those map to 150px and 30px gives (1080-150-60)/3 = 290px.
		int len = (DeviceUtil.getScreenPixelsWidth() - DeviceUtil.dip2px(50) - 2 * DeviceUtil.dip2px(10)) / 3;
		ViewUtil.width(mImageView).setSize(len, len);
	}
	
	@Override
	public void bindData() {	
		if(!TextUtils.isEmpty(mDetail.getString("imgUrl"))){
			Picasso.with(getContext()).load(mDetail.getString("imgUrl"))
					.resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100)).centerCrop()
					.placeholder(R.drawable.common_image_rectangle_placeholder)
					.error(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
		}
		else{
			Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
		}
	}
	
}
