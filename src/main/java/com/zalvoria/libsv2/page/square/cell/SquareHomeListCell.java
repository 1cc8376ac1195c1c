/*
 * Renders one post in the square home feed list: the poster's avatar and name, the post time, an
 * optional cover image, text that collapses to two lines, and praise and comment counts. It also
 * handles taps that open the poster's page, the details page or sharing, or that praise the post.
 * bindView looks up the views and attaches listeners that read mDetail only when they fire, and
 * bindData fills the views from mDetail. The item's alreadyViewed flag holds the collapse state
 * and is shared by bindData, a pre-draw listener and the expand click. Praising runs
 * ClickPraiseTask, which writes the result back into the item.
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
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * 用户广场首页列表cell
 */

public class SquareHomeListCell extends DataCell
{

	private ImageView mUserIcon;//发布用户头像
	private TextView mUserName;//发布用户昵称
	private TextView mPostTime;//发布帖子时间
	private ImageView mCoverPicture;//封面图片
	private TextView mMessageContent;//帖子内容
	private ImageView mButtonPraise;//点赞按钮
	private ImageView mButtonComment;//留言按钮

	private TextView mPraiseCount;//点赞数量
	private TextView mCommentCount;//评论数量
	private LinearLayout mIsHaveMore;//是否有查看全文
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.square_home_list_item;
	}
	
	/**
	 * No handler keeps item data at setup time; each reads mDetail when tapped, so it acts on
	 * whichever item is bound at that moment.
	 */
	@Override
	public void bindView() {
		mUserIcon = (ImageView) findViewById(R.id.item_user_icon);
		mUserName = (TextView) findViewById(R.id.item_user_name);
		mPostTime = (TextView) findViewById(R.id.item_post_time);
		mCoverPicture = (ImageView) findViewById(R.id.item_cover_picture);
		mMessageContent = (TextView) findViewById(R.id.item_message_content);
		Button mBtnSahre = (Button) findViewById(R.id.item_btn_share);
		mButtonPraise = (ImageView) findViewById(R.id.item_btn_praise);
		mButtonComment = (ImageView) findViewById(R.id.item_btn_comment);
		LinearLayout mBtnPriaseLayout = (LinearLayout) findViewById(R.id.item_btn_praise_layout);
		LinearLayout mBtnCommentLayout = (LinearLayout) findViewById(R.id.item_btn_comment_layout);
		mPraiseCount = (TextView) findViewById(R.id.item_praise_count);
		mCommentCount = (TextView) findViewById(R.id.item_comment_count);
		mIsHaveMore = (LinearLayout) findViewById(R.id.item_btn_ishave_more);
		
		mUserIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserHomePageActivity.showUserHomePageActivity((Activity) mAdapter.getContext(), mDetail.getString("userId"));
			}
		});
		
		//必须onPreDrawListener才会起效  setmMessageContent.setMaxLines(2)也获取不了行数
		mIsHaveMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The pre-draw pass runs before each draw of the tree. Once alreadyViewed is true,
				// for either reason, it does nothing, so an expanded post is not squeezed back to
				// two lines.
				if (!mDetail.getBool("alreadyViewed")) {//不是在点击查看全文后绘制界面的
					Layout layout = mMessageContent.getLayout(); 
					if (layout != null) { 
						// getLayout is null until the text has been laid out, which is why the
						// line check waits for a draw pass instead of following setText.
						int lines = layout.getLineCount();
						mMessageContent.setMaxLines(2);
						mMessageContent.setEllipsize(TextUtils.TruncateAt.END);
						// Only the last laid-out line is checked. If the ellipsis replaced
						// characters there, text is hidden and the expand row stays. If not, the
						// row is hidden and the flag is set so later passes skip this work.
						if (layout.getEllipsisCount(lines - 1) > 0) {//是否有隐藏的文字
							mIsHaveMore.setVisibility(View.VISIBLE);
							mDetail.setBool("alreadyViewed", false);//查看全文显示     true的时候查看全文点击不显示
						} else {//木有隐藏的文字 隐藏查看全文
							mIsHaveMore.setVisibility(View.GONE);
							mDetail.setBool("alreadyViewed", true);
						}
					} 
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
		mIsHaveMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only while the text is truncated, so repeated taps do nothing.
				if (mMessageContent.getEllipsize() == TextUtils.TruncateAt.END) {
					// The flag is set before the line limit is raised, which keeps the pre-draw
					// pass from clamping the text again.
					mDetail.setBool("alreadyViewed", true);
					mMessageContent.setEllipsize(null);
					mMessageContent.setMaxLines(100);
					mIsHaveMore.setVisibility(View.GONE);
				}
			}
		});
		mBtnPriaseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An already-praised post sends no request. Without a login, the login screen
				// opens instead.
				if (UserInfo.hasLogined()) {
					if (!mDetail.getBool("praiseStatus")) {//点赞
						new ClickPraiseTask(mDetail.getString("id")).execute();
					}
				} else {
					UserLoginRegisterEvents.showRequiredLoginActivity((Activity) mAdapter.getContext());
				}
			}
		});
		mBtnCommentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SquareDetailActivity.showSquareDetailActivity((Activity)  mAdapter.getContext(), mDetail.getString("id"),true);
			}
		});
		mBtnSahre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareActivity.showShare((Activity) mAdapter.getContext(), mDetail);
			}
		});

		//图片的宽高
		ViewGroup.LayoutParams layoutParamsPicture = mCoverPicture.getLayoutParams();
		// Fixed 149dp height, matching the height passed to Picasso's resize in bindData.
		layoutParamsPicture.height = DeviceUtil.dip2px(149f);
		mCoverPicture.setLayoutParams(layoutParamsPicture);
	}

	/**
	 * Each branch sets both the shown and the hidden state, because the views may still hold
	 * values from the previously bound item.
	 */
	@Override
	public void bindData() {
		//UserIcon
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			// The avatar is scaled to fit within 48dp square. An empty URL loads the default
			// drawable directly.
			Picasso.with(getContext()).load(mDetail.getString("headImgUrl"))
			.resize(DeviceUtil.dip2px(48f),DeviceUtil.dip2px(48f)).centerInside()
			.placeholder(R.drawable.common_image_square_placeholder)
			.error(R.drawable.mine_mom_square_headpic_default)
			.into(mUserIcon);
		}else {
			Picasso.with(getContext()).load(R.drawable.mine_mom_square_headpic_default).into(mUserIcon);
		}

		//UserName
		mUserName.setText(mDetail.getString("nickName"));
		String phone = mDetail.getString("phone");
		if (TextUtils.isEmpty(mDetail.getString("nickName"))) {
			// With no nickname, a phone longer than 10 characters is masked to the first 3
			// characters plus everything from index 7, e.g. 12345678901 becomes 123****8901. A
			// shorter phone leaves the empty nickname set above.
			if (phone.length() > 10) {
				String replcephone = phone.substring(0, 3) + "****" +phone.substring(7, phone.length());
				mUserName.setText(replcephone);
			}
		}else {
			mUserName.setText(mDetail.getString("nickName"));
		}



		//PostTime
		mPostTime.setText(mDetail.getString("postTime"));
		//CoverPicture
		if (!TextUtils.isEmpty(mDetail.getString("coverPicture"))) {
			mCoverPicture.setVisibility(View.VISIBLE);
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
			// When true, the full text shows (up to 100 lines) with no expand row. Otherwise the
			// text shows two lines with an ellipsis and the row appears for now, and the pre-draw
			// pass hides the row if nothing was cut.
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
		 * Captured at creation, so the result lands on the tapped post even if the cell is rebound
		 * during the request.
		 */
		private final DataItem mItem = mDetail;

		public ClickPraiseTask(String id)
		{
			mId = id;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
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
				// Views are updated only if the cell still shows that item. Otherwise only the
				// item changes, and bindData shows it later.
				if (mItem == mDetail) {
					mButtonPraise.setSelected(true);
				}
				// The server's string is stored, and the number is shown through getInt. With no
				// count in the response, the old number stays.
				if (!TextUtils.isEmpty(result.detailinfo.getString("praiseCount"))) {
					mItem.setString("praiseCount", result.detailinfo.getString("praiseCount"));
					if (mItem == mDetail) {
						mPraiseCount.setText(""+result.detailinfo.getInt("praiseCount"));
						mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
					}
				}
			} else
			{
				// On failure the item and views are left unchanged, and the server's message is
				// shown.
				Tips.showTips(result.message);
			}
		}
	}
}
