/*
 * Renders one post in a user's homepage post list: the post time, an optional cover image, text
 * that collapses to two lines, and praise and comment counts. It handles taps that expand the
 * text, praise the post, open details or share. bindView finds the views and attaches handlers
 * that read mDetail when they fire, and bindData fills the views from mDetail. The item's
 * alreadyViewed flag is shared by bindData, a pre-draw listener and the expand click, so the
 * collapse state survives rebinding. ClickPraiseTask records a successful praise on the tapped
 * item.
 */
package com.zalvoria.libsv2.page.square.cell;

import android.app.Activity;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSquare;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.page.square.SquareDetailActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * 用户主页帖子列表cell
 */

public class SquareUserHomepageListCell extends DataCell
{
	private TextView mPostTime;//发布帖子时间
	private ImageView mCoverPicture;//封面图片
	private TextView mMessageContent;//帖子内容
	private ImageView mButtonPraise;//点赞按钮
	private LinearLayout mPraiseLayout;
	private ImageView mButtonComment;//留言按钮
	private LinearLayout mCommentLayout;
	private TextView mPraiseCount;//点赞数量
	private TextView mCommentCount;//评论数量
	private LinearLayout mIsHaveMore;//是否有查看全文
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.square_user_homepage_item;
	}
	
	/**
	 * Handlers read mDetail only when tapped, so they follow whichever item is currently bound.
	 */
	@Override
	public void bindView() {
		mPostTime = (TextView) findViewById(R.id.item_post_time);
		mCoverPicture = (ImageView) findViewById(R.id.item_cover_picture);
		mMessageContent = (TextView) findViewById(R.id.item_message_content);
		mButtonPraise = (ImageView) findViewById(R.id.item_btn_praise);
		mButtonComment = (ImageView) findViewById(R.id.item_btn_comment);
		mPraiseLayout = (LinearLayout) findViewById(R.id.item_btn_praise_layout);
		mCommentLayout = (LinearLayout) findViewById(R.id.item_btn_comment_layout);
		mPraiseCount = (TextView) findViewById(R.id.item_praise_count);
		mCommentCount = (TextView) findViewById(R.id.item_comment_count);
		Button mShare = (Button) findViewById(R.id.item_btn_share);
		mIsHaveMore = (LinearLayout) findViewById(R.id.item_btn_ishave_more);
		
		//必须onPreDrawListener才会起效  setmMessageContent.setMaxLines(2)也获取不了行数
		mIsHaveMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Skipped once alreadyViewed is true, so expanded or short text is left alone on
				// later draws.
				if (!mDetail.getBool("alreadyViewed")) {//不是在点击查看全文后绘制界面的
					Layout layout = mMessageContent.getLayout(); 
					// The layout exists only after the text has been measured, hence this work
					// runs before a draw instead of in bindData.
					if (layout != null) { 
						int lines = layout.getLineCount();
						mMessageContent.setMaxLines(2);
						mMessageContent.setEllipsize(TextUtils.TruncateAt.END);
						// If characters on the last laid-out line were replaced by the ellipsis,
						// the expand row stays. Otherwise the row is hidden and the flag is set,
						// so this check is not repeated.
						if (layout.getEllipsisCount(lines - 1) > 0) {//是否有隐藏的文字
							mIsHaveMore.setVisibility(View.VISIBLE);
							mDetail.setBool("alreadyViewed", false);//查看全文显示     true的时候查看全文点击不显示
						} else {//木有隐藏的文字 隐藏查看全文
							mIsHaveMore.setVisibility(View.GONE);
							mDetail.setBool("alreadyViewed", true);
						}
					} 
				}
				return true;
			}
		});
		mIsHaveMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Works only while the text is truncated. The flag is set first so the pre-draw
				// pass does not re-collapse the text.
				if (mMessageContent.getEllipsize() == TextUtils.TruncateAt.END) {
					mDetail.setBool("alreadyViewed", true);
					mMessageContent.setEllipsize(null);
					mMessageContent.setMaxLines(100);
					mIsHaveMore.setVisibility(View.GONE);
				}
			}
		});
		mPraiseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An already-praised post sends no request. Without a login, the login screen
				// opens.
				if (UserInfo.hasLogined()) {
					if (!mDetail.getBool("praiseStatus")) {//点赞
						new ClickPraiseTask(mDetail.getString("id")).execute();
					}
				} else {
					UserLoginRegisterEvents.showRequiredLoginActivity((Activity) mAdapter.getContext());
				}
			}
		});
		mCommentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SquareDetailActivity.showSquareDetailActivity((Activity)  mAdapter.getContext(), mDetail.getString("id"),true);
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareActivity.showShare((Activity) mAdapter.getContext(), mDetail);
			}
		});
		
		//图片的宽高
		ViewGroup.LayoutParams layoutParamsPicture = mCoverPicture.getLayoutParams();
		// Height follows the screen width divided by the golden ratio, e.g. 1080 px / 1.618 ≈
		// 667.5, cast down to 667.
		layoutParamsPicture.height = (int) (DeviceUtil.getScreenPixelsWidth()/1.618f);//黄金分割
		mCoverPicture.setLayoutParams(layoutParamsPicture);
	}

	/**
	 * Every branch sets both states, since the views may carry values from the previous item.
	 */
	@Override
	public void bindData() {
		//PostTime
		mPostTime.setText(mDetail.getString("postTime"));
		//CoverPicture
		if (!TextUtils.isEmpty(mDetail.getString("coverPicture"))) {
			mCoverPicture.setVisibility(View.VISIBLE);
			// The image is fitted within 240dp by 149dp, while the view height comes from the
			// screen width set in bindView.
			Picasso.with(getContext()).load(mDetail.getString("coverPicture"))
			.resize(DeviceUtil.dip2px(240f),DeviceUtil.dip2px(149f)).centerInside()
			.placeholder(R.drawable.common_image_rectangle_placeholder)
			.error(R.drawable.common_image_rectangle_placeholder_error)
			.into(mCoverPicture);
		}else {
			mCoverPicture.setVisibility(View.GONE);
		}
		//MessageContent
		if (TextUtils.isEmpty(mDetail.getString("messageContent"))) {
			mMessageContent.setVisibility(View.GONE);
			mIsHaveMore.setVisibility(View.GONE);//查看全文
		}else {
			mMessageContent.setVisibility(View.VISIBLE);
			mMessageContent.setText(mDetail.getString("messageContent"));
			// When true, the full text shows. Otherwise the text is limited to two lines with the
			// expand row shown, and the pre-draw pass hides the row if nothing was cut.
			if (mDetail.getBool("alreadyViewed")) {
				mMessageContent.setEllipsize(null);
				mMessageContent.setMaxLines(100);
				mIsHaveMore.setVisibility(View.GONE);//查看全文
			}else {
				mMessageContent.setMaxLines(2);
				mMessageContent.setEllipsize(TextUtils.TruncateAt.END);
				mIsHaveMore.setVisibility(View.VISIBLE);//查看全文
			}
		}
		
		//CommentCount
		if (mDetail.getInt("commentCount") == 0) {
			mCommentCount.setText("评论");
		}else {
			mCommentCount.setText(""+mDetail.getInt("commentCount"));
		}
		//PraiseCount
		if (mDetail.getInt("praiseCount") == 0) {
			mPraiseCount.setText("赞");
		}else {
			mPraiseCount.setText(""+mDetail.getInt("praiseCount"));
		}
		//praiseStatus
		if (mDetail.getBool("praiseStatus")) {
			mButtonPraise.setSelected(true);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
		}else {
			mButtonPraise.setSelected(false);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.thingrey));
		}
		//commentStatus
		if (mDetail.getBool("commentStatus")) {
			mButtonComment.setSelected(true);
			mCommentCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
		}else {
			mButtonComment.setSelected(false);
			mCommentCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.thingrey));
		}
	}
	
	
	/**
	 * 点赞
	 * 点赞状态为false时，进行异步请求
	 * 1、点赞后才去改变点赞状态和点赞数量
	 * 2、点赞成功，点赞状态变为true，点赞数量赋值
	 * 3、点赞失败，message弹出
	 */
	private class ClickPraiseTask extends SilentTask
	{

		private String mId;
		/**
		 * Bound when the task is created, so a rebind during the request cannot redirect the
		 * result to another post.
		 */
		private final DataItem mItem = mDetail;

		public ClickPraiseTask(String id)
		{
			mId = id;
		}


		@Override
		protected DataResult doInBackground(String... params)
		{
			return ApiSquare.clickPraise(mId);
		}

		@Override
		protected void onTaskFinished(DataResult result)
		{
			if (!result.hasError)
			{			
				mItem.setBool("praiseStatus", true);
				// Views change only if the cell still shows the tapped item.
				if (mItem == mDetail) {
					mButtonPraise.setSelected(true);
				}
				// The count is stored as the server's string. If it is missing, the displayed
				// number is left as it was.
				if (!TextUtils.isEmpty(result.detailinfo.getString("praiseCount"))) {
					mItem.setString("praiseCount", result.detailinfo.getString("praiseCount"));
					if (mItem == mDetail) {
						mPraiseCount.setText(""+result.detailinfo.getInt("praiseCount"));
						mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
					}
				}
			} else
			{
				// The item stays unpraised, and the server message is shown.
				Tips.showTips(result.message);
			}
		}
	}
}
