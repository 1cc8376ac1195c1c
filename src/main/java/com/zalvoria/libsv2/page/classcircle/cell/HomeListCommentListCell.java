/*
 * Binds one comment under a home circle post and handles taps on it. The tap listener is set once
 * in bindView and reads mDetail when tapped, so it acts on whichever comment the cell currently
 * shows. Tapping your own comment leads through a confirm dialog to DeleteClassGroupCommon, a
 * background task that calls the delete API and hands the result to the adapter on success.
 * Tapping anyone else's comment sends a broadcast carrying its ids and nickname.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * 家园圈列表布局
 * 
 */
public class HomeListCommentListCell extends DataCell {

	/**
	 * Comment row: avatar, name, comment text and divider. Tapping one's own comment asks to
	 * delete it; tapping another's broadcasts its ids so the home page can start a reply.
	 */
	private ImageView mHeadImg;
	private TextView mName;
	private TextView mContent;
	private View mBottomLine;
	private LinearLayout mLinearLayoutCommon;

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
		mLinearLayoutCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// equals is called on UserInfo.getUserId(), so that value must be non-null. The
				// comparison is against the comment's userId.
				if (UserInfo.getUserId().equals(mDetail.getString("userId"))) {
					Tips.showConfirm("确定删除该评论?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button starts the delete. Any other button does
							// nothing here.
							if (which == DialogInterface.BUTTON_POSITIVE)
								new DeleteClassGroupCommon(mDetail.getString("id"), mDetail.getString("relatedId")).execute();
						}
					});
				} else {
					// The action string must match the receiver's filter exactly, or the broadcast
					// reaches no one.
					Intent intent = new Intent("action.refresh.class_circle_new_message");
					intent.putExtra("relatedId", mDetail.getString("relatedId"));
					intent.putExtra("userId", mDetail.getString("userId"));
					intent.putExtra("nickName", mDetail.getString("nickName"));
					AppMain.getApp().sendBroadcast(intent);
				}
			}
		});
	}

	@Override
	public void bindData() {
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).centerCrop().transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder).error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		} else {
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
			
			// With a replyName, the text becomes the reply prefix, the name, a colon and the
			// content. For example, replyName X and content ok give "回复 X:ok". Without a replyName
			// the content is shown alone.
			if (!TextUtils.isEmpty(mDetail.getString("replyName"))) {
				String replyStr = "回复 "+mDetail.getString("replyName")+":"+mDetail.getString("content");
				mContent.setText(replyStr);
				mContent.setVisibility(View.VISIBLE);
			} else {
				mContent.setText(mDetail.getString("content"));
				mContent.setVisibility(View.VISIBLE);
			}
			
		}

		// Only the last row hides its bottom line, so the final comment has no divider under it.
		if (mPosition == mAdapter.getDataCount() - 1) {
			mBottomLine.setVisibility(View.GONE);
		} else {
			mBottomLine.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs the delete call off the UI thread through SilentTask. It keeps the two ids from its
	 * constructor because execute is called with no arguments.
	 */
	private class DeleteClassGroupCommon extends SilentTask {
		private String mId;
		private String mRelatedId;

		public DeleteClassGroupCommon(String id, String relatedId) {
			this.mId = id;
			this.mRelatedId = relatedId;

		}

		@Override
		protected DataResult doInBackground(String... params) {

			return ApiClassGroup.deleteComment(mId, mRelatedId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On failure only a tip is shown. On success the result goes to the adapter's
			// doBackAction, which leaves any change to the list to the adapter's owner.
			if (result.hasError) {
				Tips.showTips("删除失败!");
			} else {
				Tips.showTips("删除成功!");
				mAdapter.doBackAction(result);
			}
		}
	}

}
