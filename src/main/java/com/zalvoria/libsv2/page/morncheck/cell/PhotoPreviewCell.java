/*
 * Renders one photo tile for a grid. It loads thumImgUrl, falling back to imgUrl, through Picasso
 * as a centre-cropped 100dp square that shows an error drawable if loading fails; with no URL the
 * image view only gets a white background. An optional title and a nonzero position number are
 * shown over the tile.
 */
package com.zalvoria.libsv2.page.morncheck.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class PhotoPreviewCell extends DataCell {
	private ImageView mImageView;
	private TextView mTitle;
	private TextView mPosition;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.dose_take_photo_preview_item;
	}

	@Override
	public void bindView() {
		mImageView = (ImageView) findViewById(R.id.item_photo);
		mTitle = (TextView) findViewById(R.id.item_title);
		mPosition = (TextView) findViewById(R.id.item_position);
	}
	@Override
	public void bindData() {
		// The thumbnail URL is tried first, and the full image URL is used only when no thumbnail
		// is given.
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
			// With neither URL set, only the background colour is changed and no image is
			// requested.
			mImageView.setBackgroundColor(mAdapter.getContext().getResources()
					.getColor(R.color.white));
		}
		if (!TextUtils.isEmpty(mDetail.getString("title"))) {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mDetail.getString("title"));
		} else {
			mTitle.setVisibility(View.GONE);
		}
		// A position of 0 counts as absent and hides the number, so numbering has to start at 1 to
		// be shown.
		if (mDetail.getInt("position") != 0) {
			mPosition.setVisibility(View.VISIBLE);
			mPosition.setText(String.valueOf(mDetail.getInt("position")));
		}else{
			mPosition.setVisibility(View.GONE);
		}
	}
}
