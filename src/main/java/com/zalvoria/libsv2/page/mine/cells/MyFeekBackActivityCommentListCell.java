/*
 * Renders one comment row on the user's own feedback page and handles taps on it. bindView finds
 * the views once and installs a click handler. bindData fills the views from mDetail on each bind:
 * avatar, nickname, and content prefixed for replies, with the divider hidden on the last row.
 * When the comment's userId equals the signed-in user's id, a tap opens a bottom popup to delete
 * or copy the comment and dims the window. Other taps broadcast the comment's identifiers. The
 * popup code casts getContext() to MyFeekBackActivity, so the cell needs that activity as its
 * host.
 */
package com.zalvoria.libsv2.page.mine.cells;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.mine.MyFeekBackActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * 我的反馈页评论消息item逻辑
 *
 */
public class MyFeekBackActivityCommentListCell extends DataCell {

	private TextView mName;
	private TextView mContent;
	private ImageView mHeadImg;
	private View mBottomLine;
	private LinearLayout mLinearLayoutCommon;	
	/**
	 * A fresh window is assigned on each tap on the user's own comment; the copy handler and the
	 * delete task dismiss the one current when they run.
	 */
	private PopupWindow mPopupWindow;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_list_comment_item;
	}

	@Override
	public void bindView() {
		mHeadImg = (ImageView) findViewById(R.id.item_headimg);
		mName = (TextView) findViewById(R.id.item_name);
		mContent = (TextView) findViewById(R.id.item_content);
		mBottomLine = findViewById(R.id.item_bottom_line);
		mLinearLayoutCommon = (LinearLayout) findViewById(R.id.linearlayout_common_list);
		mLinearLayoutCommon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Because equals is called on the signed-in user's id, a comment without a userId
				// is treated as someone else's.
				if(UserInfo.getUserId().equals(mDetail.getString("userId"))){
					LayoutInflater lf = LayoutInflater.from(getContext());
					final View view = lf.inflate(R.layout.activity_delete_and_copy_item, null);
					mPopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mPopupWindow.setFocusable(true);
					mPopupWindow.setOutsideTouchable(true);
					// Dims the window now and installs the listener that undims it, so closing by
					// outside touch, copy or delete result all restore the screen.
					DarkenBackground(mPopupWindow);
					// Older platform versions only dismiss on outside touches when a background
					// drawable is set.
					mPopupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(
							R.drawable.leave_popupwindow_style));
					view.measure(0, 0);
					int width = view.getMeasuredWidth();
					int height = view.getMeasuredHeight();
					final int[] location = new int[2];				
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setFocusable(true);					
					TextView deleteTextView = (TextView) view.findViewById(R.id.textView_delete);
					deleteTextView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
                              //连接接口，删除评论				  
							 if(!TextUtils.isEmpty(mDetail.getString("id")) && !TextUtils.isEmpty(mDetail.getString("relatedId"))){
								 new DeleteClassGroupCommon(mDetail.getString("id"),mDetail.getString("relatedId")).execute(new String[0]);
							 }else {
								Tips.showTips("评论id或者朋友圈id为空");
							  }
						   }
					       });
					
					TextView copyTextView = (TextView) view.findViewById(R.id.textView_copy);
					copyTextView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						     // Copies the displayed text, including any reply prefix from
						     // bindData, with surrounding whitespace trimmed.
						     cmb.setText(mContent.getText().toString().trim()); 
						     mPopupWindow.dismiss();
						}
					});								
					
 			   	    v.getLocationOnScreen(location);			  	
				    // The popup is shown at the screen's bottom center via a view of the host
				    // activity, independent of the tapped row's position.
				    mPopupWindow.showAtLocation((View) ((MyFeekBackActivity)getContext()).findViewById(R.id.linearlayout_my_feed_back),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				    
					
				}else{
					 // For another user's comment, a broadcast with relatedId, id, userId and
					 // nickName goes out through the application context under this page's action,
					 // leaving the response to its receiver.
					 Intent intent=new Intent();						 
					 Bundle bundle=new Bundle();
					 bundle.putString("relatedId", mDetail.getString("relatedId"));
					 bundle.putString("id", mDetail.getString("id"));
					 bundle.putString("userId", mDetail.getString("userId"));
					 bundle.putString("nickName", mDetail.getString("nickName"));
					 intent.putExtras(bundle);
					 intent.setAction("action.refresh.my_feed_back_new_message");
					 AppMain.getApp().sendBroadcast(intent);
				}				
				
			}
		});
	}

	@Override
	public void bindData() {

		// With a URL, the avatar is loaded, resized to the configured dp square in pixels,
		// center-cropped and made circular, with a placeholder during loading and the default
		// picture on error.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		} else {
			// The explicit default load keeps a recycled row from showing an earlier avatar.
			Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		}
		if (TextUtils.isEmpty(mDetail.getString("nickName"))) {
			mName.setVisibility(View.GONE);
		} else {
			mName.setText(mDetail.getString("nickName"));
			mName.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(mDetail.getString("content"))) {
			mContent.setVisibility(View.GONE);
		} else {
			// A reply reads as the reply label, the replied-to name, a colon and the content;
			// replyName "A" and content "ok" give the label plus " A:ok".
			if (!TextUtils.isEmpty(mDetail.getString("replyName"))) {
			   String replyStr="回复 "+mDetail.getString("replyName")+":"+mDetail.getString("content");
			   mContent.setText(replyStr);
			   mContent.setVisibility(View.VISIBLE);
			} else {
				mContent.setText(mDetail.getString("content"));
				mContent.setVisibility(View.VISIBLE);
			}
		}
		// Only the last row hides its divider; for 3 items, position 2 hides it and positions 0
		// and 1 show it.
		if (mPosition == (mAdapter.getDataCount() - 1)) {
			mBottomLine.setVisibility(View.GONE);
		} else {
			mBottomLine.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Deletes one comment off the main thread using ids given to the constructor; the execute
	 * params are not read.
	 */
	private class DeleteClassGroupCommon extends SilentTask {
		private String mId;
		private String mRelatedId;
		public DeleteClassGroupCommon(String id,String relatedId) {
			mId = id;
			mRelatedId=relatedId;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiClassGroup.deleteComment(mId,mRelatedId,"9");
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On success, the adapter receives the result before the popup closes; on failure,
			// only a tip is shown. Either way, dismissing also restores window opacity.
			if (result.hasError) {
				Tips.showTips("删除失败!");
				mPopupWindow.dismiss();
			} else {
				Tips.showTips("删除成功!");
				mAdapter.doBackAction(result);
				mPopupWindow.dismiss();	
			}
		}
	}
	/**
	 * 背景变暗
	 */
	private void DarkenBackground(PopupWindow mPopupWindow) {
		// Setting alpha to 0.5 on the activity window's attributes dims everything behind the
		// popup; the attributes must be set back on the window to apply.
		WindowManager.LayoutParams lp = ((MyFeekBackActivity)getContext()).getWindow().getAttributes();
		lp.alpha = 0.5f;
		((MyFeekBackActivity)getContext()).getWindow().setAttributes(lp);
		// Each popup gets its own listener that returns the window to full opacity when it is
		// dismissed.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((MyFeekBackActivity)getContext()).getWindow().getAttributes();
						lp.alpha = 1f;								
				((MyFeekBackActivity)getContext()).getWindow().setAttributes(lp);
			}
		});
	}
	
}
