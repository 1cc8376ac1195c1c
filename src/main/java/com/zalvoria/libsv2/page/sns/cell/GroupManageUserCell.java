/*
 * Member tile in the group management grid. It shows each member's avatar and nickname, or the add
 * or remove tile marked by "isAdd" or "isDelete". On each bind it reads the owning
 * GroupManageView's mode to decide whether the per-member delete badge appears, so the grid must
 * be rebound after the mode changes.
 */
package com.zalvoria.libsv2.page.sns.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.sns.GroupManageView;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

public class GroupManageUserCell extends DataCell{
	private ImageView mUserImage;
	private TextView mUserName;
	private ImageView mUserDeleteIcon;
	/**
	 * Owning view, queried for its current mode in every bindData call.
	 */
	private GroupManageView mGroupManageView;
	
	public GroupManageUserCell(GroupManageView mGroupManageView) {
		this.mGroupManageView = mGroupManageView;
	}
	@Override
	public int getCellViewLayoutID() {
		return R.layout.group_manage_user_image_item;
	}
	@Override
	public void bindView() {
		mUserImage = (ImageView)findViewById(R.id.group_manage_user_image);
		mUserName = (TextView)findViewById(R.id.group_manage_user_name);
		mUserDeleteIcon = (ImageView)findViewById(R.id.group_manage_delete_user_icon);
	}
	@Override
	public void bindData() {
		boolean isDelete = mGroupManageView.getCourrentMode();
		// In delete mode every tile gets the badge except the one whose "userId" equals the
		// logged-in user's id; outside delete mode no tile has it.
		if( isDelete ){
			if(UserInfo.getUserId().equals(mDetail.getString("userId"))){
				mUserDeleteIcon.setVisibility(View.GONE);
			}else{
				mUserDeleteIcon.setVisibility(View.VISIBLE);
			}
		}else {
			mUserDeleteIcon.setVisibility(View.GONE);
		}
		if(mDetail.getBool("isDelete")){
			mUserImage.setImageResource(R.drawable.order_decrease_gray);
			// The remove tile is half transparent while the data list holds fewer than 4 items: 3
			// items give alpha 0.5, 4 or more give 1.0.
			if (mAdapter.getDataList().getItemsCount()<4) {
				mUserImage.setAlpha(0.5f);
			}else{
				mUserImage.setAlpha(1.0f);
			}
		}else if(mDetail.getBool("isAdd")){
			mUserImage.setImageResource(R.drawable.order_add_end);
		}else if(!TextUtils.isEmpty(mDetail.getString("headImgUrl"))){
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).resize(DeviceUtil.dip2px(STORE.GROUP_MANAGE_GRID_PIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.GROUP_MANAGE_GRID_PIC_WIDTH_OR_HEIGHT_DP)).centerCrop().placeholder(R.drawable.common_image_square_placeholder).error(R.drawable.common_image_square_placeholder_error).into(mUserImage);
		}else {
			Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_square_placeholder_error).into(mUserImage);
		}
		if(!TextUtils.isEmpty(mDetail.getString("nickName"))){			
			mUserName.setVisibility(View.VISIBLE);
			mUserName.setText(mDetail.getString("nickName"));
		}else {
			// INVISIBLE rather than GONE, so a tile without a nickname still keeps the space of
			// the name line.
			mUserName.setVisibility(View.INVISIBLE);	
		}
	}
}
