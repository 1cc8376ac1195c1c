/*
 * Binds one person in a notification result list: a round avatar at 30 dp and a nickname.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class ClassCircleNotificationResultCell extends DataCell {

	private ImageView mImageView;
	private TextView mTextView;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_notification_result_cell;
	}

	@Override
	public void bindView() {
		mImageView = (ImageView) findViewById(R.id.imageview_people);
		mTextView = (TextView) findViewById(R.id.textview_name);

	}

	@Override
	public void bindData() {
		// With a URL, the picture is resized to 30 by 30 dp, center-cropped and cut to a circle. A
		// circle placeholder shows while it loads and the default head picture shows on failure.
		// Without a URL the default head picture is loaded directly, with no transformation.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).resize(DeviceUtil.dip2px(30), DeviceUtil.dip2px(30))
					.centerCrop().transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder).error(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
		} else {
			Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
		}

		// The name view is hidden when empty and set back to VISIBLE otherwise, since cells are
		// recycled.
		if (TextUtils.isEmpty(mDetail.getString("nickName"))) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(mDetail.getString("nickName"));
		}

	}

}
