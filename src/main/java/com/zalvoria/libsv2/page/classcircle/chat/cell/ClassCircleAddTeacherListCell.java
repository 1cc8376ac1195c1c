/*
 * Renders one row of a selectable teacher list. bindView looks up the row's views once, then
 * bindData fills them from mDetail: the role and name, a checked or unchecked icon, a round head
 * picture and a bottom divider.
 */
package com.zalvoria.libsv2.page.classcircle.chat.cell;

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

public class ClassCircleAddTeacherListCell extends DataCell{
	
	protected TextView mName;
	protected ImageView mHeadpic;
	protected ImageView mCheck;
	protected View mBottomLine;
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_add_teacher_list_cell;
	}

	@Override
	public void bindView() {
		mBottomLine = findViewById(R.id.item_bottom_line);
		mName = (TextView) findViewById(R.id.item_name);
		mHeadpic = (ImageView) findViewById(R.id.item_headpic);
		mCheck = (ImageView) findViewById(R.id.item_check);
	}

	@Override
	public void bindData() {
		// With no realName the row shows only "(roleName)". Otherwise the role comes first, so
		// roleName "Math" and realName "A" give "(Math)A".
		if(TextUtils.isEmpty(mDetail.getString("realName"))){
			mName.setVisibility(View.VISIBLE);
			String roleName="("+mDetail.getString("roleName")+")";
			mName.setText(roleName);
		}else {
			mName.setVisibility(View.VISIBLE);
			String data=("("+mDetail.getString("roleName")+")"+mDetail.getString("realName"));
			mName.setText(data);
		}
		// The check state comes from the item's "isChecked" flag and is drawn as the view's
		// background rather than its image.
		if(mDetail.getBool("isChecked")){
			mCheck.setBackgroundResource(R.drawable.classring_choose_picture_empowermanage_selected);
		}else{
			mCheck.setBackgroundResource(R.drawable.classring_choose_picture_empowermanage_icon_normal);
		}
		
		// A head picture URL is loaded, scaled to a square of HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP
		// converted to pixels, cropped and cut to a circle. With no URL the default drawable is
		// loaded straight away.
		if(!TextUtils.isEmpty(mDetail.getString("headImgUrl"))){
			Picasso.with(mAdapter.getContext())
			.load(mDetail.getString("headImgUrl"))
			.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
			.centerCrop()
			.transform(new MaxInnerCircleTransformation())
			.placeholder(R.drawable.common_image_circle_placeholder)
			.error(R.drawable.mine_mom_circle_headpic_default)
			.into(mHeadpic);
		}else {
			Picasso.with(mAdapter.getContext())
			.load(R.drawable.mine_mom_circle_headpic_default)
			.into(mHeadpic);
		}
		// Only the last row (mPosition equal to getDataCount() - 1) hides its divider.
		if (mPosition == mAdapter.getDataCount()-1) {
			mBottomLine.setVisibility(View.GONE);
		}else {
			mBottomLine.setVisibility(View.VISIBLE);
		}
	}

}
