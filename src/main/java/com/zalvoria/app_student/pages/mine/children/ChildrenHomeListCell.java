/*
 * Fills one row of a children list from its data item. bindView looks up the row's views, and
 * bindData, which needs those fields, writes mDetail's values into them. Empty values fall back to
 * placeholder images or labels, or hide the age field. Separator lines depend on the row's
 * position.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.constant.STORE;
import com.squareup.picasso.Picasso;

public class ChildrenHomeListCell extends DataCell {
	private ImageView mHeadImg;

	private TextView mNickName;

	private TextView mRealName;

	private TextView mAge;

	private TextView mSchool;

	private TextView mProvider;

	private View mTopLine;

	private View mBottomLine;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.mine_children_list_item;
	}

	@Override
	public void bindView() {
		mHeadImg = (ImageView) findViewById(R.id.item_img);
		mNickName = (TextView) findViewById(R.id.item_nickname);
		mRealName = (TextView) findViewById(R.id.item_realname);
		mAge = (TextView) findViewById(R.id.item_age);
		mSchool = (TextView) findViewById(R.id.item_school);
		mProvider = (TextView) findViewById(R.id.item_provider);
		mTopLine = findViewById(R.id.item_top_line);
		mBottomLine = findViewById(R.id.item_bottom_line);
	}

	@Override
	public void bindData() {
		// A non-empty URL loads as a center-cropped square of the default head size, converted
		// from dp to px; the error image is shown if loading fails.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
					.centerCrop()
					.placeholder(R.drawable.common_image_square_placeholder)
					.error(R.drawable.common_image_square_placeholder_error)
					.into(mHeadImg);
		}else{
			// Loading the error image through Picasso too replaces any request still pending for
			// this ImageView, so a late image cannot overwrite it.
			Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_square_placeholder_error).into(mHeadImg);
		}
		mNickName.setText(mDetail.getString("nickName"));
		mRealName.setText(mDetail.getString("realName"));
		// An empty age hides the view; otherwise "8" shows as "8岁", and visibility is set back
		// explicitly so an earlier GONE does not stick.
		if(TextUtils.isEmpty(mDetail.getString("age"))){
			mAge.setVisibility(View.GONE);
		}else{
			mAge.setText(mDetail.getString("age")+"岁");
			mAge.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(mDetail.getString("schoolName"))){
			mSchool.setText("暂无学校");
		}else{
			mSchool.setText(mDetail.getString("schoolName"));
		}
		if(TextUtils.isEmpty(mDetail.getString("providerName"))){
			mProvider.setText("暂无机构");
		}else{
			mProvider.setText(mDetail.getString("providerName"));
		}
		// Only row 0 shows the gray top line. The last row gets a solid gray bottom line and the
		// others get the split-line drawable, so with a single row, row 0 gets both gray lines.
		if (mPosition == 0) {
			mTopLine.setVisibility(View.VISIBLE);
			mTopLine.setBackgroundColor(Color.parseColor("#dddddd"));
		} else {
			mTopLine.setVisibility(View.GONE);
		}
		if (mPosition == mAdapter.getDataCount() - 1) {
			mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
		} else {
			mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
		}
	}
}
