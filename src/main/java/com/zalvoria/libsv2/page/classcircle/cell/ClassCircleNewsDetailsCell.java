/*
 * Fills one comment row with the author's nickname, the creation time, the content text and a head
 * picture. bindView caches the four child views, and bindData copies the matching mDetail keys
 * into them, so bindView must run first.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class ClassCircleNewsDetailsCell extends DataCell {
	private TextView mTextViewTeacherName;
	private TextView mTextViewTime;
	private TextView mTextNeiRong;
	private ImageView mImageView;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_news_detail_activity_cell;
	}

	@Override
	public void bindView() {
		mTextViewTeacherName = (TextView) findViewById(R.id.textview_teacher_name);
		mTextViewTime = (TextView) findViewById(R.id.textview_time);
		mTextNeiRong = (TextView) findViewById(R.id.textview_comment);
		mImageView = (ImageView) findViewById(R.id.imageview_headpic);
	}

	/**
	 * Hides a view whose key is empty or missing. It uses INVISIBLE so the row layout keeps its
	 * size. When the value is present it sets VISIBLE again, so a reused view that was hidden
	 * earlier is shown.
	 */
	private void setText(TextView textView, String key) {
		if (!TextUtils.isEmpty(mDetail.getString(key))) {
			textView.setText(mDetail.getString(key));
			textView.setVisibility(View.VISIBLE);
		} else
			textView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void bindData() {
		 // Each text field goes through setText, which sets visibility in both cases, so a row
		 // never keeps an earlier row's hidden or shown state.
		 setText(mTextViewTeacherName, "nickName");
		 setText(mTextViewTime, "createDateStr");
		 setText(mTextNeiRong, "content");
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			// The head picture is resized to a square whose side is the configured dp size
			// converted to pixels. It is then center-cropped to fill that square and passed
			// through MaxInnerCircleTransformation. The circle placeholder shows while it loads,
			// and the default head picture replaces it if the load fails.
			Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP))
					.centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default)
					.into(mImageView);
		} else {
			// Without a head URL, the default head picture is loaded straight into the view.
			Picasso.with(mAdapter.getContext())
					.load(R.drawable.mine_mom_circle_headpic_default)
					.into(mImageView);
		}
	}
}
