/*
 * Renders one comment row of a feedback comment list and handles taps on it. bindView looks up the
 * row's views once and installs a click handler. bindData fills those views from mDetail on each
 * bind: avatar, nickname, and content with an optional reply prefix, and it hides the divider on
 * the last row. Tapping a comment whose userId matches the signed-in user opens a bottom popup
 * with delete and copy actions and dims the host window. Tapping any other comment sends a
 * broadcast instead. The popup path casts getContext() to MineFeedbackActivity, so the cell must
 * be hosted by that activity.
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
import com.zalvoria.libsv2.page.mine.MineFeedbackActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

public class FeekBackActivityCommentListCell extends DataCell {

	private TextView mName;
	private TextView mContent;
	private ImageView mHeadImg;
	private View mBottomLine;
	private LinearLayout mLinearLayoutCommon;	
	/**
	 * Replaced with a new window on every tap on the user's own comment; the copy handler and the
	 * delete task dismiss whichever window is current when they run.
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
				// Calling equals on the signed-in user's id means a missing userId in mDetail
				// compares as false and falls to the broadcast branch.
				if(UserInfo.getUserId().equals(mDetail.getString("userId"))){
					LayoutInflater lf = LayoutInflater.from(getContext());
					final View view = lf.inflate(R.layout.activity_delete_and_copy_item, null);
					mPopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mPopupWindow.setFocusable(true);
					mPopupWindow.setOutsideTouchable(true);
					// Dims the window and registers the dismiss listener that undims it, so the
					// screen is restored however the popup closes: outside touch, copy, or the
					// delete result.
					DarkenBackground(mPopupWindow);
					// On older platform versions a PopupWindow needs a background drawable before
					// outside touches will dismiss it.
					mPopupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(
							R.drawable.leave_popupwindow_style));
					view.measure(0, 0);
					int width = view.getMeasuredWidth();
					int height = view.getMeasuredHeight();
					final int[] location = new int[2];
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
						     // Copies the text as displayed, so a reply includes the prefix added
						     // in bindData; surrounding whitespace is trimmed.
						     cmb.setText(mContent.getText().toString().trim()); 
						     mPopupWindow.dismiss();
						}
					});								
					
 			   	    v.getLocationOnScreen(location);			  	
				    // The popup is placed at the bottom center of the screen, anchored on a view
				    // of the host activity, not next to the tapped row.
				    mPopupWindow.showAtLocation((View) ((MineFeedbackActivity)getContext()).findViewById(R.id.feedView_linear),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);				    
					
				}else{
					 // For someone else's comment, no popup appears; the comment's relatedId, id,
					 // userId and nickName are broadcast through the application context, and a
					 // receiver registered for this action decides what follows.
					 Intent intent=new Intent();						 
					 Bundle bundle=new Bundle();
					 bundle.putString("relatedId", mDetail.getString("relatedId"));
					 bundle.putString("id", mDetail.getString("id"));
					 bundle.putString("userId", mDetail.getString("userId"));
					 bundle.putString("nickName", mDetail.getString("nickName"));
					 intent.putExtras(bundle);
					 intent.setAction("action.refresh.mine_feed_back_new_message");
					 AppMain.getApp().sendBroadcast(intent);
				}				
				
			}
		});
	}

	@Override
	public void bindData() {

		// With a URL, the avatar is fetched, resized to a square of the configured dp size in
		// pixels, center-cropped and cut to a circle, with a placeholder while loading and the
		// default picture on error.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		} else {
			// Without a URL, the default picture is loaded explicitly, so a recycled row does not
			// keep the previous avatar.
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
			// With replyName "A" and content "ok", the row shows the reply label followed by "
			// A:ok".
			if (!TextUtils.isEmpty(mDetail.getString("replyName"))) {
			   String replyStr="回复 "+mDetail.getString("replyName")+":"+mDetail.getString("content");
			   mContent.setText(replyStr);
			   mContent.setVisibility(View.VISIBLE);
			} else {
				mContent.setText(mDetail.getString("content"));
				mContent.setVisibility(View.VISIBLE);
			}
		}
		// Divider appears between rows only: with 3 items, positions 0 and 1 show it and position
		// 2 hides it.
		if (mPosition == (mAdapter.getDataCount() - 1)) {
			mBottomLine.setVisibility(View.GONE);
		} else {
			mBottomLine.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Deletes one comment off the main thread; the ids come from the constructor and the execute
	 * params are ignored.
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
			// Both branches dismiss the popup, which also restores window opacity; only success
			// passes the result to the adapter's back action.
			if (result.hasError) {
				Tips.showTips("删除失败!");
				mPopupWindow.dismiss();
			} else {
				Tips.showTips("删除成功!");
				mPopupWindow.dismiss();				
				mAdapter.doBackAction(result);
			}
		}
	}
	/**
	 * 背景变暗
	 */
	private void DarkenBackground(PopupWindow mPopupWindow) {
		// Setting alpha to 0.5 on the activity window's attributes dims the whole window behind
		// the popup; setAttributes must be called for the change to take effect.
		WindowManager.LayoutParams lp = ((MineFeedbackActivity)getContext()).getWindow().getAttributes();
		lp.alpha = 0.5f;
		((MineFeedbackActivity)getContext()).getWindow().setAttributes(lp);
		// The listener is attached to the popup passed in, so each newly created popup restores
		// full opacity when it closes.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((MineFeedbackActivity)getContext()).getWindow().getAttributes();
						lp.alpha = 1f;								
				((MineFeedbackActivity)getContext()).getWindow().setAttributes(lp);

			}

		});
	}

}
