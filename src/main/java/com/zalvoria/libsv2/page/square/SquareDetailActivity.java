/*
 * Shows one square post by id. The launcher packs the id and a comment flag into extras,
 * onInitParams reads them, and setupViews builds the views and starts GetSquareMsgTask. The fetch
 * result fills the header, photo carousel and comment list, while the loading view stands in until
 * it succeeds. Praise, comment and share all act on mSquareDetail, the one item shared by the
 * tasks and click handlers, and posting a comment or praising marks SquareHomeView stale. A daemon
 * Timer posts to myHandler so the carousel advances on the main thread, and onDestroy stops both.
 */
package com.zalvoria.libsv2.page.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv1.viewpager.DataViewPager;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSquare;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.cells.CommonUserCommentCell;
import com.zalvoria.libsv2.page.cells.CommonViewpagerDetail;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.setting.cells.ListViewClearEmptyCell;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.zalvoria.libsv2.widget.ScrollPoints;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class SquareDetailActivity extends KwbBaseActivity implements View.OnClickListener {

	/** 广场数据 */
	private final DataItem mSquareDetail = new DataItem();

	/** id 点赞需要 */
	private String mId;

	/** 要评论 */
	private Boolean mIsComment;
	/** 用户头像 */
	private ImageView mUserIcon;
	/** 用户名 */
	private TextView mUserName;
	/** 发帖时间 */
	private TextView mPostTime;
	/** 消息内容 */
	private TextView mMessageContent;

	/** 赞图标 */
	private ImageView mButtonPraise;
	/** 赞数目 */
	private TextView mPraiseCount;

	/** 评论图标 */
	private ImageView mButtonComment;
	/** 评论数目 */
	private TextView mCommentCount;

	/** 评价输入栏 */
	private EditText mEvaEditText;
	/** 评价列表 */
	private DataListMeasuredView mEvaList;
	/** 状态栏 */
	private LoadingTextView mLoadingTextView;
	/** 内容页 */
	private LinearLayout mPageContent;

	/** 图片集容器父 */
	private RelativeLayout mPagerContainerLayout;
	/** 图片滚动器 */
	private DataViewPager mPagerContainer;
	/** 图片滚动器容器，多个图片时显示 */
	private ScrollPoints mDotContainer;

	/**
	 * Replaced by each autoMoveToNextPage call; onDestroy cancels the one held here.
	 */
	private Timer mTimer;
	private MyTimerTask mTimerTask;

	/**
	 * Created on the activity's thread, so the empty message sent from the timer thread is handled
	 * on the UI thread, where moving the pager is allowed; the message's what value is never read.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPagerContainer.moveToNextPage();
		}
	};

	/**
	 * 显示活动详情
	 * 
	 * @param activity
	 * @param id
	 * @param idComment
	 */
	public static void showSquareDetailActivity(Activity activity, String id, boolean idComment) {
		// The extras keys "id" and "idComment" must match the ones read in onInitParams.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putBoolean("idComment", idComment);
		intent.putExtras(bundle);
		intent.setClass(activity, SquareDetailActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 读取参数
	 */
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mId = bundle.getString("id");
		// getBoolean yields false when the key is absent, so mIsComment is never null after this
		// runs; initView relies on that when it unboxes the flag.
		mIsComment = bundle.getBoolean("idComment");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		initView();
		// With an empty id no request is made, and the content stays hidden because initView sets
		// it GONE.
		if (!TextUtils.isEmpty(mId)) {
			new GetSquareMsgTask(mId).execute();
		}
	}

	/** 初始化 */
	private void initView() {
		setContentView(R.layout.square_detail_activity);

		// 标题
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle("广场详情");
		topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mUserIcon = (ImageView) findViewById(R.id.item_user_icon);
		mUserIcon.setOnClickListener(this);
		mUserName = (TextView) findViewById(R.id.item_user_name);
		mPostTime = (TextView) findViewById(R.id.item_post_time);
		mMessageContent = (TextView) findViewById(R.id.item_message_content);

		mButtonPraise = (ImageView) findViewById(R.id.item_btn_praise);
		mButtonComment = (ImageView) findViewById(R.id.item_btn_comment);

		LinearLayout mPraiseLayout = (LinearLayout) findViewById(R.id.item_btn_praise_layout);
		LinearLayout mCommentLayout = (LinearLayout) findViewById(R.id.item_btn_comment_layout);
		mPraiseCount = (TextView) findViewById(R.id.item_praise_count);
		mCommentCount = (TextView) findViewById(R.id.item_comment_count);

		Button mButtonShare = (Button) findViewById(R.id.item_btn_share);
		mPraiseLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);

		// 评论
		mEvaEditText = (EditText) findViewById(R.id.square_detail_eva_edittext);
		Button mSendEvaMsg = (Button) findViewById(R.id.square_detail_send_button);
		mSendEvaMsg.setOnClickListener(this);

		mPageContent = (LinearLayout) findViewById(R.id.detail_page_content);
		// Hidden until GetSquareMsgTask succeeds; the loading view shows in its place until then.
		mPageContent.setVisibility(View.GONE);

		mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		// Tapping the error text retries the same fetch with the current id.
		mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetSquareMsgTask(mId).execute();
			}
		});

		// 评论列表
		initListView();
		// 图片展示
		initViewpager();

		// When launched with the comment flag true, the input gets focus and the keyboard opens as
		// soon as the views exist.
		if (mIsComment) {
			startComment();
		}
	}

	/** 评论列表 */
	private void initListView() {
		mEvaList = (DataListMeasuredView) findViewById(R.id.square_detail_evaluate_list);
		mEvaList.setSelector(new ColorDrawable(0));
		mEvaList.setDivider(null);
		mEvaList.setScrollEnable(false);

		mEvaList.setEmptyCellClass(ListViewClearEmptyCell.class);

		// 列表方式为用户评论列表
		mEvaList.setDataCellClass(CommonUserCommentCell.class);

		// Tapping any comment, whatever its position, only opens the comment input.
		mEvaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startComment();
			}
		});
	}

	/** 图片滚动器 */
	private void initViewpager() {
		mPagerContainerLayout = (RelativeLayout) findViewById(R.id.course_detail_flip_widget);
		mPagerContainer = (DataViewPager) findViewById(R.id.course_detail_flip);
		mDotContainer = (ScrollPoints) findViewById(R.id.course_detail_dot);
		mPagerContainer.setDataCellClass(CommonViewpagerDetail.class);
		// Only onPageSelected does work: it moves the dot marker and restarts the auto-advance
		// timer. Because autoMoveToNextPage has no other caller, automatic paging begins only
		// after the first page change, and each manual swipe waits a full 3.5 s before the next
		// automatic one.
		mPagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// 标签切换
				mDotContainer.changeSelectedPoint(position);
				autoMoveToNextPage();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/** 更新显示 */
	private void refreshPage(DataItem mDetail) {
		// Without an avatar URL the default avatar is loaded directly. With one, the image is
		// resized to a square of the default head size in pixels, shows the placeholder while
		// loading and falls back to the default avatar on failure.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(this)
				.load(mDetail.getString("headImgUrl"))
				.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
				.centerInside()
				.placeholder(R.drawable.common_image_square_placeholder)
				.error(R.drawable.mine_mom_square_headpic_default)
				.into(mUserIcon);
		}
		else {
			Picasso.with(this).load(R.drawable.mine_mom_square_headpic_default).into(mUserIcon);
		}

		mUserName.setText(mDetail.getString("nickName"));
		mPostTime.setText(mDetail.getString("postTime"));

		if (TextUtils.isEmpty(mDetail.getString("messageContent"))) {
			mMessageContent.setVisibility(View.GONE);
		}
		else {
			mMessageContent.setVisibility(View.VISIBLE);
			mMessageContent.setMaxLines(100);
			mMessageContent.setText(mDetail.getString("messageContent"));
		}

		// A true praiseStatus selects the icon and turns the count green, and false deselects it
		// and greys the count; commentStatus works the same way for the comment icon.
		if (mDetail.getBool("praiseStatus")) {
			mButtonPraise.setSelected(true);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
		}
		else {
			mButtonPraise.setSelected(false);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.thingrey));
		}

		if (mDetail.getBool("commentStatus")) {
			mButtonComment.setSelected(true);
			mCommentCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
		}
		else {
			mButtonComment.setSelected(false);
			mCommentCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.thingrey));
		}

		// A zero count shows a word label instead of a number: commentCount 0 gives "评论" and 7
		// gives "7"; praiseCount below follows the same rule with "赞".
		if (mDetail.getInt("commentCount") == 0) {
			mCommentCount.setText("评论");
		}
		else {
			mCommentCount.setText("" + mDetail.getInt("commentCount"));
		}

		if (mDetail.getInt("praiseCount") == 0) {
			mPraiseCount.setText("赞");
		}
		else {
			mPraiseCount.setText("" + mDetail.getInt("praiseCount"));
		}
	}

	/** 点击赞 */
	private class ClickPraiseTask extends SilentTask {
		private boolean mPraise;

		public ClickPraiseTask(String id) {
			// The task has no id field of its own, so this writes the activity's mId, which
			// doInBackground then reads.
			mId = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiSquare.clickPraise(mId);
		}

		@Override
		protected void onTaskFinished(DataResult dataResult) {
			if (!dataResult.hasError) {
				// 外层需要刷新
				SquareHomeView.setDataNeedRefresh();

				// On success the local item and icon are updated without refetching the post. The
				// count changes only when the reply carries a non-empty praiseCount, which is
				// stored as a string and shown through getInt.
				mSquareDetail.setBool("praiseStatus", true);
				mButtonPraise.setSelected(true);
				if (!TextUtils.isEmpty(dataResult.detailinfo.getString("praiseCount"))) {
					mSquareDetail.setString("praiseCount", dataResult.detailinfo.getString("praiseCount"));
					mPraiseCount.setText("" + dataResult.detailinfo.getInt("praiseCount"));
					mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
				}
			}
			else {
				Tips.showTips(dataResult.message);
			}
		}
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.square_detail_send_button) {
			// 发表评论
			String evaMsg = mEvaEditText.getText().toString().trim();
			if (TextUtils.isEmpty(evaMsg)) {
				Tips.showTips( "评论内容不能为空");
			}
			else {
				// Commenting and praising both need a login; without one the login screen opens
				// and nothing is sent.
				if (UserInfo.hasLogined()) {
					new CommitContentTask().execute(mId, evaMsg);
				}
				else {
					UserLoginRegisterEvents.showRequiredLoginActivity(this);
				}
			}
		}
		else if (viewId == R.id.item_btn_praise_layout) {
			// 赞
			if (UserInfo.hasLogined()) {
				// Once praiseStatus is true, whether from the fetched post or from a successful
				// praise, further taps send nothing.
				if (!mSquareDetail.getBool("praiseStatus")) {
					new ClickPraiseTask(mId).execute();
				}
			}
			else {
				UserLoginRegisterEvents.showRequiredLoginActivity(this);
			}
		}
		else if (viewId == R.id.item_btn_comment_layout) {
			// 评论
			startComment();
		}
		else if (viewId == R.id.item_btn_share) {
			// 分享
			ShareActivity.showShare(this, mSquareDetail);
		}
		else if (viewId == R.id.item_user_icon) {
			UserHomePageActivity.showUserHomePageActivity(this, mSquareDetail.getString("userId"));
		}
	}

	/**
	 * Makes the input focusable, focuses it and toggles the soft keyboard. It is called from the
	 * launch flag, the comment button and any tap on a comment.
	 */
	private void startComment() {
		mEvaEditText.setFocusable(true);
		mEvaEditText.requestFocus();
		InputMethodManager m = (InputMethodManager) mEvaEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Clears the input after a successful post, then toggles the keyboard and hides it from the
	 * input's window.
	 */
	public void endComment() {
		mEvaEditText.setText("");
		InputMethodManager m = (InputMethodManager) mEvaEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
		m.hideSoftInputFromWindow(mEvaEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 获取广场信息 */
	private class GetSquareMsgTask extends SilentTask {

		/** 帖子id */
		private String mId;

		public GetSquareMsgTask(String id) {
			mId = id;
		}

		/**
		 * Fetches the post by the id given at construction; the same result serves as the post's
		 * detail and, through setupData, as the comment list.
		 */
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiSquare.getSquareMsg(mId);
		}

		@Override
		protected void onTaskFinished(DataResult dataResult) {
			if (!dataResult.hasError) {

				// Merges into the page's item rather than replacing it, so the comment reload
				// after posting refreshes counts in place.
				mSquareDetail.append(dataResult.detailinfo);
				refreshPage(mSquareDetail);

				// 刷新图片列表
				DataItemArray pics = dataResult.detailinfo.getDataItemArray("pic");
				// A missing pic array leaves the carousel's visibility as it was, and an empty
				// array hides it. Otherwise the pages are set up with one dot per picture,
				// starting at index 0.
				if (pics != null) {
					DataResult pagerDataResult = new DataResult();
					pagerDataResult.append(pics);
					if (pagerDataResult.getItemsCount() > 0) {
						mPagerContainer.setupData(pagerDataResult);
						mDotContainer.initPoints(SquareDetailActivity.this, pics.size(), 0);
						mPagerContainerLayout.setVisibility(View.VISIBLE);
					}
					else {
						mPagerContainerLayout.setVisibility(View.GONE);
					}
				}
				// 刷新评论列表
				mEvaList.setupData(dataResult);

				mPageContent.setVisibility(View.VISIBLE);
				mLoadingTextView.hide();
			}
			else {
				// On failure the content is hidden again, even after an earlier success, and the
				// loading view shows the server's message; tapping it retries.
				mPageContent.setVisibility(View.GONE);
				mLoadingTextView.showErrorText(dataResult.message);
			}
		}
	}

	/** 发表评论 */
	private class CommitContentTask extends ProgressTipsTask {

		@Override
		protected DataResult doInBackground(String... params) {
			// The params come from onClick as the post id, then the comment text, in that order.
			return ApiSquare.saveSquareComment(params[0], params[1]);
		}

		@Override
		protected void onTaskFinished(DataResult dataResult) {
			Tips.showTips(dataResult.message);
			// 回复成功，顺便刷新列表
			if (!dataResult.hasError) {
				// On success the input is cleared, the home list is marked stale, and the post is
				// fetched again so the new comment and counts appear.
				endComment();
				SquareHomeView.setDataNeedRefresh();
				new GetSquareMsgTask(mId).execute();
			}
		}
	}

	public class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts a message and leaves the
			// page move to myHandler.
			myHandler.sendEmptyMessage(1);
		}
	}

	/** 自动下一个 */
	private void autoMoveToNextPage() {
		// Cancelling the previous task before scheduling restarts the countdown: the first advance
		// comes 3500 ms after this call, then one every 3500 ms.
		if (mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimer = new Timer(true);
		mTimerTask = new MyTimerTask();
		mTimer.schedule(mTimerTask, 3500, 3500);
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer and dropping queued messages keeps moveToNextPage from running after
		// the views are gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
