/*
 * Renders one comment row in a data-driven list. bindView looks up the avatar, name, text, time
 * and the two divider views once. bindData fills them from the current item's headImgUrl,
 * nickName, content and createDate fields on each bind, and the row's position decides how the
 * dividers look.
 */
package com.zalvoria.libsv2.page.activities.cell;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.squareup.picasso.Picasso;

public class CampusCommentCell extends DataCell {

	private TextView mCommentContent,mCommentTime,mCommenterName;
	private ImageView mCommenterHeadpic;
	@Override
	public int getCellViewLayoutID() {
		return R.layout.common_user_comment_item;
	}
	protected View mTopLine;

	protected View mBottomLine;
	@Override
	public void bindView() {
		mCommenterName=(TextView) findViewById(R.id.commenter_name);
		mCommentContent=(TextView) findViewById(R.id.comment_content);
		mCommenterHeadpic=(ImageView) findViewById(R.id.commenter_headpic);
		// The listener reads mDetail when tapped, not when set, so after the cell is rebound it
		// opens the home page for the current comment's userId.
		mCommenterHeadpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserHomePageActivity.showUserHomePageActivity((Activity) mAdapter.getContext(), mDetail.getString("userId"));
			}
		});
		mCommentTime=(TextView) findViewById(R.id.comment_time);
		mTopLine=findViewById(R.id.item_top_line);
        mBottomLine=findViewById(R.id.item_bottom_line);
	}
	@Override
	public void bindData() {
		// With a URL, the image is resized to a square whose side is the dp constant in pixels and
		// center-cropped, with a placeholder while loading and the default avatar on failure; with
		// no URL the default avatar is loaded directly.
		if(!TextUtils.isEmpty(mDetail.getString("headImgUrl"))){
		Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).centerCrop()
		.placeholder(R.drawable.common_image_square_placeholder)
		.error(R.drawable.mine_mom_square_headpic_default)
		.into(mCommenterHeadpic);
	}else{
		Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_square_headpic_default).into(mCommenterHeadpic);
	}
		
		mCommenterName.setText(mDetail.getString("nickName"));
		mCommentContent.setText(mDetail.getString("content"));
		mCommentTime.setText(mDetail.getString("createDate"));
		// Every row draws a bottom divider, so only the first row (position 0) shows a top
		// divider.
		if (mPosition == 0){
			mTopLine.setVisibility(View.VISIBLE);
			mTopLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        }
        else
        {
        	mTopLine.setVisibility(View.GONE);
        }
        //判断是否为最后一行
        if (mPosition == mAdapter.getDataCount() - 1){
        	// Only the last row, for example position 4 of 5 items, gets a flat color instead of
        	// the split-line drawable used between rows.
        	mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
        }
        else
        {
        	mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        }
	}
	
}
