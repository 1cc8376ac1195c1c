/*
 * Comment list cell showing the commenter's avatar, name, text and time, where a tap on the avatar
 * opens that user's home page. Separator lines depend on the row's position in the adapter: only
 * the first row shows a top line, and the last row's bottom line is a flat colour instead of the
 * split-line drawable.
 */
package com.zalvoria.libsv2.page.recipes.cell;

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

public class RecipesCommentCell extends DataCell {

	private TextView mCommenterName;
	private TextView mCommentContent;
	protected View mTopLine;
	protected View mBottomLine;
	private ImageView mCommenterHeadpic;
	private TextView mCommentTime;


	@Override
	public int getCellViewLayoutID() {
		return R.layout.common_user_comment_item;
	}

	@Override
	public void bindView() {
		mCommenterName = (TextView) findViewById(R.id.commenter_name);
		mCommentContent = (TextView) findViewById(R.id.comment_content);
		mCommenterHeadpic = (ImageView) findViewById(R.id.commenter_headpic);
		mCommenterHeadpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads mDetail at tap time, so a reused cell opens the user it currently shows.
				UserHomePageActivity.showUserHomePageActivity((Activity)mAdapter.getContext(),mDetail.getString("userId"));
			}
		});
		mCommentTime = (TextView) findViewById(R.id.comment_time);
		mTopLine = findViewById(R.id.item_top_line);
		mBottomLine = findViewById(R.id.item_bottom_line);
	}

	@Override
	public void bindData() {
		// An empty or missing headImgUrl loads the default avatar directly; a URL is resized to
		// the configured square size and falls back to that default on error.
		if(!TextUtils.isEmpty(mDetail.getString("headImgUrl"))){
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).
			resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).centerCrop().
			placeholder(R.drawable.common_image_square_placeholder).
			error(R.drawable.mine_mom_square_headpic_default).into(mCommenterHeadpic);
		}
		else{
			Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_square_headpic_default).into(mCommenterHeadpic);
		}
		
		mCommenterName.setText(mDetail.getString("nickName"));
		mCommentContent.setText(mDetail.getString("content"));
		mCommentTime.setText(mDetail.getString("postTime"));
		// Both branches reset the top line, so a recycled row does not keep another position's
		// look.
		if(mPosition == 0){
			mTopLine.setVisibility(View.VISIBLE);
			mTopLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
		}
		else{
			mTopLine.setVisibility(View.GONE);
		}
		// With 5 comments, for example, only position 4 gets the flat colour.
		if(mPosition==mAdapter.getDataCount()-1){			
			mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));			
		}
		else{
			mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
		}
	}

}
