/*
 * Row cell for an activity list. bindView looks up an icon and four text views once, and bindData
 * then fills them from the row's mDetail record, loading the head image with Picasso.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class ActivitiesListCell  extends DataCell{

	private ImageView mImgIcon;
	private TextView mTitle,mTeacher,mTime,mStatus;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_list_item;
	}

	@Override
	public void bindView() {
		mImgIcon = (ImageView) findViewById(R.id.icon);
		mTitle = (TextView) findViewById(R.id.title);
		mTeacher = (TextView) findViewById(R.id.teacher);
		mTime = (TextView) findViewById(R.id.time);
		mStatus = (TextView) findViewById(R.id.status);
	}

	@Override
	public void bindData() {
		// A non-empty headImgUrl is fetched, resized to 30dp square and center-cropped. The square
		// placeholder shows while it loads, and the default head picture shows on failure. An
		// empty URL loads that default picture directly.
		if(!TextUtils.isEmpty(mDetail.getString("headImgUrl"))){
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
			.resize(DeviceUtil.dip2px(30), DeviceUtil.dip2px(30)).centerCrop()
			.placeholder(R.drawable.common_image_square_placeholder)
			.error(R.drawable.mine_mom_square_headpic_default)
			.into(mImgIcon);
		}else {
			Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_square_headpic_default).into(mImgIcon);
		}
		// Each text is set only when its key is non-empty; an empty value leaves the view's
		// current text unchanged.
		if(!TextUtils.isEmpty(mDetail.getString("title"))){
			mTitle.setText(mDetail.getString("title"));
		}
		if(!TextUtils.isEmpty(mDetail.getString("teacher"))){
			mTeacher.setText(mDetail.getString("teacher"));
		}
		if(!TextUtils.isEmpty(mDetail.getString("time"))){
			mTime.setText(mDetail.getString("time"));
		}
		if(!TextUtils.isEmpty(mDetail.getString("status"))){
			mStatus.setText(mDetail.getString("status"));
		}

	}


}
