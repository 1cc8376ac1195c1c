/*
 * Displays one campus activity, loaded by id from the dynamics API, and lets a user comment on it,
 * praise it, share it, delete it when allowed, and join it or open its group chat. setupViews
 * builds the views and starts GetCampusMsgTask. On success that task merges the result into
 * mCampusDetail, refreshPage draws the fields and pictures, and the same result feeds the comment
 * list. Later actions read mCampusDetail and ACTIVITY_STATUS; a successful comment reloads the
 * page, while praise and join update the views in place. Comment, praise and delete also flag the
 * dynamics home, kindergarten home and joined-activities screens for refresh.
 */
package com.zalvoria.app_student.pages.kindergarten.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.index.GartenIndexHomeFragment;
import com.zalvoria.app_student.pages.message.ChatAvtivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridMeasuredView;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.page.activities.cell.CampusCommentCell;
import com.zalvoria.libsv2.page.activities.util.ClickDeleteTask;
import com.zalvoria.libsv2.page.activities.util.JoinActivityTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.recipes.cell.RecipeGridViewCell;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.zalvoria.libsv2.setting.cells.ListViewClearEmptyCell;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class ActivitiesDetailActivity extends KwbBaseActivity implements View.OnClickListener {

	/**
	 * Belongs to this instance of the page; each load merges new fields in with append rather
	 * than replacing the item.
	 */
	private final DataItem mCampusDetail = new DataItem();
	private LoadingTextView mLoadingTextView;
	private LinearLayout mPageContent;
	private String mId;
	/**
	 * Current join state, 1 to 4 as in the ACTIVITY_ constants below, and 0 until a load gives a
	 * status in that range. The join button's listener reads this field at tap time, so changing
	 * it changes what the next tap does.
	 */
	private int ACTIVITY_STATUS = 0; //活动的状态
	/**
	 * When true, the page opens with the comment box focused and the soft keyboard requested.
	 */
	private boolean mIsComment = false;
	private ImageView mActivityType = null;
	private ImageView mButtonPraise = null;
	private TextView mStartData = null;
	private TextView mEndData = null;
	private TextView mPraiseCount = null;
	private TextView mCommentCount = null;
	private EditText mEvaEditText;
	private DataListMeasuredView mEvaList = null;
	private TextView mTitle = null;
	private TextView mContent = null;
	private DataGridMeasuredView mGridView = null;
	private TextView mPostTime = null;
	private TextView mDelete = null;

	/**
	 * Starts the page for one activity id. isComment is unboxed by putBoolean, so it must not be
	 * null.
	 */
	public static void showActivitesDetailActivity(Activity activity, String campusId, Boolean isComment) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("campusId", campusId);
		bundle.putBoolean("isComment", isComment);
		intent.putExtras(bundle);
		intent.setClass(activity, ActivitiesDetailActivity.class);
		activity.startActivity(intent);

	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		// A missing campusId yields null, which setupViews treats like an empty id and so skips
		// loading. A missing isComment reads as false.
		mId = params.getString("campusId");
		mIsComment = params.getBoolean("isComment");
	}

	/**
	 * These are the status codes as they arrive in the detail's "status" field; refreshPage
	 * accepts only values 1 through 4.
	 */
	public static final int ACTIVITY_CAN_JOIN = 1;
	public static final int ACTIVITY_HAS_JOIN = 2;
	public static final int ACTIVITY_PEOPEL_FULL = 3;
	public static final int ACTIVITY_EXPIRED = 4;

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.campus_activities_detail_activity);
		initView();

		// With no id, no request is sent and the content stays hidden, since initView set it GONE.
		if (!TextUtils.isEmpty(mId)) {
			new GetCampusMsgTask(mId).execute();
		}
	}

	private void initView() {
		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle("校园活动");

		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mActivityType = (ImageView) findViewById(R.id.item_activity_type);
		mTitle = (TextView) findViewById(R.id.item_title);
		mContent = (TextView) findViewById(R.id.item_content);
		mStartData = (TextView) findViewById(R.id.start_date_value);
		mEndData = (TextView) findViewById(R.id.end_date_value);
		mButtonPraise = (ImageView) findViewById(R.id.item_btn_praise);
		mPraiseCount = (TextView) findViewById(R.id.item_praise_count);
		mCommentCount = (TextView) findViewById(R.id.item_comment_count);
		mEvaEditText = (EditText) findViewById(R.id.recipes_detail_eva_edittext);
		mPostTime = (TextView) findViewById(R.id.post_time);
		mDelete = (TextView) findViewById(R.id.item_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the positive button sends the delete request, using the id field of the
				// loaded detail. Its callback shows the server message, flags the three related
				// screens for refresh and closes this page.
				Tips.showConfirm("确定删除该条新闻", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							new ClickDeleteTask(mCampusDetail.getString("id"), new TaskCallBack() {

								@Override
								public void onTaskFinished(DataResult result) {
									Tips.showTips(result.message);
									DynamicsHomeActivity.setDataNeedRefresh();
									GartenIndexHomeFragment.setDataNeedRefresh();
									MyJoinedActivity.setDataNeedRefresh();
									ActivitiesDetailActivity.this.finish();
								}
							}).execute();
					}
				});
			}
		});

		mGridView = (DataGridMeasuredView) findViewById(R.id.gridView);
		if (mGridView != null) {
			mGridView.setDataCellClass(RecipeGridViewCell.class);
			mGridView.setSelector(new ColorDrawable(0));
			// Tapping a picture opens the photo browser at the tapped position, built from the
			// grid's current data list. Nothing happens when the grid holds no data.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DataResult transmitData = mGridView.getDataList();
					if (transmitData != null) {
						PhotoBrowseActivity.showPhoto(ActivitiesDetailActivity.this, transmitData.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
					}
				}
			});
		}

		LinearLayout mPraiseLayout = (LinearLayout) findViewById(R.id.item_btn_praise_layout);
		LinearLayout mCommentLayout = (LinearLayout) findViewById(R.id.item_btn_comment_layout);
		LinearLayout mButtonShare = (LinearLayout) findViewById(R.id.item_btn_share_layout);
		mPraiseLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);

		mEvaEditText = (EditText) findViewById(R.id.recipes_detail_eva_edittext);

		Button mSendEvaMsg = (Button) findViewById(R.id.recipes_detail_send_button);
		mSendEvaMsg.setOnClickListener(this);

		mPageContent = (LinearLayout) findViewById(R.id.detail_page_content);
		// Content stays hidden until a load succeeds. Tapping the loading view's error text
		// retries the load with the same id.
		mPageContent.setVisibility(View.GONE);
		mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new GetCampusMsgTask(mId).execute();
			}
		});

		initListView();

		// startComment needs mEvaEditText, so this runs only after the edit text has been found
		// above.
		if (mIsComment) {
			startComment();
		}

	}

	private void initListView() {
		mEvaList = (DataListMeasuredView) findViewById(R.id.campus_detail_evaluate_list);
		mEvaList.setSelector(new ColorDrawable(0));
		mEvaList.setDivider(null);
		// The list is measured to full height inside the page and does not scroll on its own. An
		// empty comment result shows ListViewClearEmptyCell, and tapping any comment just focuses
		// the comment box.
		mEvaList.setScrollEnable(false);
		mEvaList.setEmptyCellClass(ListViewClearEmptyCell.class);
		mEvaList.setDataCellClass(CampusCommentCell.class);
		mEvaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startComment();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.recipes_detail_send_button:
				// Whitespace-only input counts as empty and is rejected before the login check.
				String eva = mEvaEditText.getText().toString().trim();
				if (TextUtils.isEmpty(eva)) {
					Tips.showTips("评论内容不能为空");
					return;
				}
				if (UserInfo.hasLogined()) {
					// The arguments are the related type "3", this activity's id and the comment
					// text, passed to ApiCommon.addComment in that order.
					new CommitContentTask().execute("3", mId, eva);
				} else {
					UserLoginRegisterEvents.showRequiredLoginActivity(ActivitiesDetailActivity.this);
				}
				break;
			case R.id.item_btn_praise_layout:
				if (UserInfo.hasLogined()) {
					// A tap on an already-praised activity does nothing. praiseStatus comes from
					// the last load or from ClickPraiseTask setting it.
					if (!mCampusDetail.getBool("praiseStatus")) {
						new ClickPraiseTask(mId).execute();
					}
				} else {
					UserLoginRegisterEvents.showRequiredLoginActivity(ActivitiesDetailActivity.this);
				}
				break;
			case R.id.item_btn_comment_layout:
				startComment();
				break;
			case R.id.item_btn_share_layout:
				ShareActivity.showShare(ActivitiesDetailActivity.this, mCampusDetail);
				break;
			case R.id.item_user_icon:
				UserHomePageActivity.showUserHomePageActivity(ActivitiesDetailActivity.this, mCampusDetail.getString("userId"));
				break;
			default:
				break;
		}
	}

	/**
	 * requestFocus only succeeds on a focusable view, so setFocusable comes first; the keyboard is
	 * then toggled through the InputMethodManager.
	 */
	private void startComment() {
		mEvaEditText.setFocusable(true);
		mEvaEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mEvaEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Clears the typed comment and hides the keyboard; it runs after a comment is accepted.
	 */
	public void endComment() {
		mEvaEditText.setText("");
		InputMethodManager imm = (InputMethodManager) mEvaEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(mEvaEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private class GetCampusMsgTask extends SilentTask {

		private String mId;

		public GetCampusMsgTask(String id) {
			mId = id;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiDynamics.getActivcityInfo(mId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On success the page is drawn from the merged detail, and the whole result becomes
			// the comment list's data. On failure the content is hidden and the server message is
			// shown as a tappable error.
			if (!result.hasError) {
				mCampusDetail.append(result.detailinfo);
				refreshPage(mCampusDetail);
				mEvaList.setupData(result);
				mPageContent.setVisibility(View.VISIBLE);
				mLoadingTextView.hide();
			} else {
				mPageContent.setVisibility(View.GONE);
				mLoadingTextView.showErrorText(result.message);
			}
		}
	}

	private void refreshPage(final DataItem mDetail) {

		// Statuses outside 1 to 4 hide the join button and leave ACTIVITY_STATUS at its earlier
		// value.
		if (mDetail.getInt("status") > 0 && mDetail.getInt("status") <= 4) {
			if (mActivityType != null) {
				ACTIVITY_STATUS = mDetail.getInt("status");
				setActivityStatus(ACTIVITY_STATUS);
			}
		} else {
			if (mActivityType != null) {
				mActivityType.setVisibility(View.GONE);
			}
		}

		if (!TextUtils.isEmpty(mDetail.getString("title"))) {
			mTitle.setText(mDetail.getString("title"));
			mTitle.setVisibility(View.VISIBLE);
		} else {
			mTitle.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mDetail.getString("postTime"))) {
			mPostTime.setText(mDetail.getString("postTime"));
			mPostTime.setVisibility(View.VISIBLE);
		} else {
			mPostTime.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mDetail.getString("messageContent"))) {
			mContent.setMaxLines(100);
			mContent.setText(mDetail.getString("messageContent"));
			mContent.setVisibility(View.VISIBLE);
		} else {
			mContent.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mDetail.getString("startDateStr"))) {
			mStartData.setText(mDetail.getString("startDateStr"));
			mStartData.setVisibility(View.VISIBLE);
		} else {
			mStartData.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mDetail.getString("enrollEndDateStr"))) {
			mEndData.setText(mDetail.getString("enrollEndDateStr"));
			mEndData.setVisibility(View.VISIBLE);
		} else {
			mEndData.setVisibility(View.GONE);
		}

		// The delete link is shown only when the server sets deleteFlag to 1.
		if (mDetail.getInt("deleteFlag") == 1) {
			mDelete.setVisibility(View.VISIBLE);
		} else {
			mDelete.setVisibility(View.GONE);
		}

		// A zero count shows a label instead of a number: 0 comments shows "评论" and 5 shows "5".
		// The praise count follows the same rule with "赞".
		if (mDetail.getInt("commentCount") == 0) {
			mCommentCount.setText("评论");
		} else {
			mCommentCount.setText(mDetail.getInt("commentCount") + "");
		}

		if (mDetail.getInt("praiseCount") == 0) {
			mPraiseCount.setText("赞");
		} else {
			mPraiseCount.setText(mDetail.getInt("praiseCount") + "");
		}

		// The praise icon's selected state and the count colour follow praiseStatus: green when
		// praised, thin grey otherwise.
		if (mDetail.getBool("praiseStatus")) {
			mButtonPraise.setSelected(true);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
		} else {
			mButtonPraise.setSelected(false);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.thingrey));
		}

		final DataItemArray pic = mDetail.getDataItemArray("pic");
		if (pic != null && pic.size() > 0) {
			mGridView.setDataCellClass(RecipeGridViewCell.class);
			mGridView.setScrollEnable(false);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DataResult transmitData = mGridView.getDataList();
					if (transmitData != null) {
						PhotoBrowseActivity.showPhoto(ActivitiesDetailActivity.this, transmitData.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
					}
				}
			});
			DataResult itemsList = new DataResult();
			// At most nine pictures are shown. With 12 in pic, items 0 to 8 go into the grid; with
			// 5, all of them are appended.
			if (pic.size() > 9) {
				for (int i = 0; i < 9; i++) {
					itemsList.addItem(pic.getItem(i));
				}
			} else {
				itemsList.append(pic);
			}
			itemsList.makeCopy().syncItemsDataFromKey("url", "imgUrl");
			mGridView.setupData(itemsList);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
		}
	}

	private void setActivityStatus(int status) {
		// Each status picks its icon. Full and expired disable the button, while the other two
		// keep it tappable.
		if (ACTIVITY_CAN_JOIN == status) {
			mActivityType.setImageResource(R.drawable.activity_participation_icon);
			mActivityType.setEnabled(true);
		} else if (ACTIVITY_HAS_JOIN == status) {
			mActivityType.setEnabled(true);
			mActivityType.setImageResource(R.drawable.activity_chat_icon);
		} else if (ACTIVITY_PEOPEL_FULL == status) {
			mActivityType.setImageResource(R.drawable.activity_full_entry_icon);
			mActivityType.setEnabled(false);
		} else if (ACTIVITY_EXPIRED == status) {
			mActivityType.setImageResource(R.drawable.activity_end_icon);
			mActivityType.setEnabled(false);
		}
		mActivityType.setVisibility(View.VISIBLE);
		// The listener checks ACTIVITY_STATUS on each tap rather than the status argument.
		// Example: a tap at status 1 asks for confirmation and runs JoinActivityTask. If the
		// result's statusCode is 1, ACTIVITY_STATUS becomes 2 and the icon changes, so the next
		// tap opens the group chat for groupId. Any other status does nothing on tap.
		mActivityType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ACTIVITY_CAN_JOIN == ACTIVITY_STATUS) {
					Tips.showConfirm("是否加入活动", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (i == DialogInterface.BUTTON_POSITIVE) {
								new JoinActivityTask(mCampusDetail.getString("id"), new TaskCallBack() {
									@Override
									public void onTaskFinished(DataResult result) {
										// The dynamics home is flagged for refresh whatever the
										// join result.
										DynamicsHomeActivity.setDataNeedRefresh();
										if (result.statusCode == 1) {
											ACTIVITY_STATUS = ACTIVITY_HAS_JOIN;
											mActivityType.setEnabled(true);
											mActivityType.setImageResource(R.drawable.activity_chat_icon);
										}
									}
								}).execute();
							}
						}
					});
				} else if (ACTIVITY_HAS_JOIN == ACTIVITY_STATUS) {
					ChatAvtivity.showChatActivity(ActivitiesDetailActivity.this,mCampusDetail.getString("groupId"), null, true);
				}
			}
		});
	}

	private class CommitContentTask extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground(String... params) {
			// params are, in order, the related type, the related id and the comment text, as
			// given by onClick.
			return ApiCommon.addComment(params[0], params[1], params[2]);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			if (!result.hasError) {
				endComment();
				DynamicsHomeActivity.setDataNeedRefresh();
				GartenIndexHomeFragment.setDataNeedRefresh();
				MyJoinedActivity.setDataNeedRefresh();
				// A successful comment clears the box, flags the other screens and reloads the
				// detail so the comment list and counts are current.
				new GetCampusMsgTask(mId).execute();
			}
		}
	}

	private class ClickPraiseTask extends SilentTask {

		private String mRelatedId;

		/**
		 * This is the same related type "3" that onClick passes with comments.
		 */
		private String mType = "3";

		public ClickPraiseTask(String relatedId) {
			mRelatedId = relatedId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiRecipes.addPraise(mRelatedId, mType);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (!result.hasError) {
				DynamicsHomeActivity.setDataNeedRefresh();
				GartenIndexHomeFragment.setDataNeedRefresh();
				MyJoinedActivity.setDataNeedRefresh();
				// The praised state is stored in mCampusDetail so later taps are ignored until a
				// reload says otherwise.
				mCampusDetail.setBool("praiseStatus", true);
				mButtonPraise.setSelected(true);
				// The count text and colour change only when the response carries praiseCount;
				// otherwise only the icon switches to praised.
				if (!TextUtils.isEmpty(result.detailinfo.getString("praiseCount"))) {
					mCampusDetail.setString("praiseCount", result.detailinfo.getString("praiseCount"));
					mPraiseCount.setText(result.detailinfo.getInt("praiseCount") + "");
					mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
				}
			} else {
				// On failure only the message is shown; praiseStatus stays false, so another tap
				// sends the praise again.
				Tips.showTips(result.message);
			}
		}
	}
}
