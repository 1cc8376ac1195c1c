/*
 * Shows one photo preview tile from mDetail: an image, an optional title and an optional position
 * number.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class TakePhotoPreviewCell extends DataCell {
	private ImageView mImageView;
	private TextView mTitle;
	private TextView mPosition;

	public int getCellViewLayoutID() {
		return R.layout.dose_take_photo_preview_item;
	}

	@Override
	public void bindView() {
		mImageView = (ImageView) findViewById(R.id.item_photo);
		mTitle = (TextView) findViewById(R.id.item_title);
		mPosition = (TextView) findViewById(R.id.item_position);
	}

	public void bindData() {
		// The thumbnail URL takes precedence over imgUrl. Both are loaded at 100 dp square and
		// center-cropped. With neither, the image view gets a white background instead of a
		// picture.
		if (!TextUtils.isEmpty(mDetail.getString("thumImgUrl"))) {

			Picasso.with(getContext())
					.load(mDetail.getString("thumImgUrl"))
					.resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100))
					.centerCrop()
					.error(R.drawable.common_image_square_placeholder_error)
					.into(mImageView);
		} else if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
			Picasso.with(getContext())
					.load(mDetail.getString("imgUrl"))
					.resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100))
					.centerCrop()
					.error(R.drawable.common_image_square_placeholder_error)
					.into(mImageView);
		} else {
			mImageView.setBackgroundColor(mAdapter.getContext().getResources().getColor(R.color.white));
		}
		if (!TextUtils.isEmpty(mDetail.getString("title"))) {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mDetail.getString("title"));
		} else {
			mTitle.setVisibility(View.GONE);
		}
		// Position 0 hides the label; any other value, such as 3, is shown as its decimal text
		// "3".
		if (mDetail.getInt("position") != 0) {
			mPosition.setVisibility(View.VISIBLE);
			mPosition.setText(String.valueOf(mDetail.getInt("position")));
		} else
			mPosition.setVisibility(View.GONE);

	}
}
