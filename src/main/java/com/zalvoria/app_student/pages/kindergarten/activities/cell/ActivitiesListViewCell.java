/*
 * Binds one activity entry from a list to its row: title, message text, post time, a photo grid,
 * comment and praise counts, and a status badge used to join the activity or open its chat.
 * bindView finds the views and attaches listeners, and each listener reads mDetail when clicked,
 * so it acts on the item the row holds at that moment; bindData fills the views from mDetail.
 * Delete, praise and join each run as a background task. The praise and join callbacks update the
 * item they captured and touch the views only while the row still holds that same item.
 */
package com.zalvoria.app_student.pages.kindergarten.activities.cell;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.activities.ActivitiesDetailActivity;
import com.zalvoria.app_student.pages.kindergarten.activities.DynamicsHomeActivity;
import com.zalvoria.app_student.pages.kindergarten.activities.MyJoinedActivity;
import com.zalvoria.app_student.pages.kindergarten.index.GartenIndexHomeFragment;
import com.zalvoria.app_student.pages.message.ChatAvtivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridMeasuredView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.form.FormItem;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.page.activities.util.ClickDeleteTask;
import com.zalvoria.libsv2.page.activities.util.JoinActivityTask;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.recipes.cell.RecipeGridViewCell;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;

public class ActivitiesListViewCell extends DataCell {
	protected DataResult mImageGridCacheData;
	/**
	 * Last badge status that bindData accepted (1 to 4), or 0 before any. The badge click listener
	 * reads this field at click time, and a successful join sets it to ACTIVITY_HAS_JOIN.
	 */
	private int ACTIVITY_STATUS = 0;
	/**
	 * Badge states, matched against the item's "status" value; bindData hides the badge for any
	 * value outside 1 to 4.
	 */
	public static final int ACTIVITY_CAN_JOIN = 1;//可以加入
	public static final int ACTIVITY_HAS_JOIN = 2;//已经加入
	public static final int ACTIVITY_PEOPEL_FULL = 3;//人满
	public static final int ACTIVITY_EXPIRED = 4;//过期
	@Override
	public int getCellViewLayoutID() {
		return R.layout.campus_activities_home_list_item;
	}
	
	private TextView mTitle = null;
	private ImageView mActivityType = null;
	private TextView mContent = null;
	private TextView mDelete = null;
	private ImageView mButtonPraise = null;
	private TextView mPraiseCount = null;
	private TextView mCommentCount = null;
	/**
	 * Stays null when the layout has no gridView, and every grid step checks for that.
	 */
	private DataGridMeasuredView mGridView = null;
	private TextView mPostTime = null;
	protected FormItem mFormItem = null;
	@Override
	public void bindView() {
		mFormItem = FormItemUtil.with(mDetail);
		
		mTitle = ( TextView )findViewById( R.id.item_title );
		mActivityType = (ImageView) findViewById(R.id.item_activity_type);
		mContent = ( TextView )findViewById( R.id.item_content );
		mPostTime = ( TextView )findViewById( R.id.post_time );
		mButtonPraise = (  ImageView)findViewById( R.id.item_btn_praise);
		mPraiseCount = ( TextView)findViewById( R.id.item_praise_count);
		mCommentCount = ( TextView)findViewById( R.id.item_comment_count);
		mDelete = (TextView)findViewById( R.id.item_delete);
		// The listener reads mDetail only when tapped, so it deletes whichever item the row shows
		// at that moment.
		mDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tips.showConfirm("确定删除该活动", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 is DialogInterface.BUTTON_POSITIVE, so the delete starts only when
						// the user confirms.
						if (which == -1) {
							new ClickDeleteTask(mDetail.getString( "id" ), new TaskCallBack() {
								@Override
								public void onTaskFinished(DataResult dr) {
									// Runs whatever the result: it shows the server's message,
									// reloads this list and flags three other pages to reload
									// their data.
									Tips.showTips(dr.message);
									mAdapter.refreshData();
									DynamicsHomeActivity.setDataNeedRefresh();
									GartenIndexHomeFragment.setDataNeedRefresh();
									MyJoinedActivity.setDataNeedRefresh();
								}
							}).execute();
						}
					}
				});
			}
		});
		
		mGridView = (DataGridMeasuredView) findViewById( R.id.gridView );
		if (mGridView != null) {
			mGridView.setDataCellClass(RecipeGridViewCell.class);
			// A transparent selector, so tapping a photo draws no highlight.
			mGridView.setSelector(new ColorDrawable(0));
			mGridView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
	            public void onItemClick(
	            		AdapterView<?> view, View v, int position, long id) {
	            	// The viewer gets a copy of the grid's current list with syncItemsDataFromKey
	            	// applied, so the list the grid shows is not the object passed on.
	            	DataResult dr = mGridView.getDataList();
	                if ( dr != null )
	                	PhotoBrowseActivity.showPhoto((Activity) getContext(),
	                			dr.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
	            }
			} );
		}
		
		
		LinearLayout mPraiseLayout = (LinearLayout)findViewById(R.id.item_btn_praise_layout);
		LinearLayout mCommentLayout = (LinearLayout)findViewById(R.id.item_btn_comment_layout);
		
		mPraiseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Praising needs a signed-in user. Otherwise the login screen opens from the
				// adapter's context and nothing is sent.
				if (UserInfo.hasLogined()) {
					if (!mDetail.getBool( "praiseStatus")) {//判断是否赞过
						// The task captures the current item at construction, so its result is
						// applied to that item even if the row is rebound before it finishes.
						new ClickPraiseTask(mDetail.getString("id")).execute();
					}
				}else {
					UserLoginRegisterEvents.showRequiredLoginActivity((Activity)mAdapter.getContext());
				}
				
			}
		});
		
		LinearLayout mShareLayout = (LinearLayout)findViewById(R.id.item_btn_share_layout);
		mShareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareActivity.showShare((Activity)mAdapter.getContext(), mDetail);
			}
		});
		
		mCommentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivitiesDetailActivity.showActivitesDetailActivity((Activity)mAdapter.getContext(), mDetail.getString("id"), true);
			}
		});
		
		
	}

	@Override
	public void bindData() {
		
		// An empty or missing title hides the view (GONE), so the row takes no space for it.
		if (!TextUtils.isEmpty( mDetail.getString( "title"))) {
			mTitle.setText( mDetail.getString( "title") );
			mTitle.setVisibility(View.VISIBLE);
		}else {
			mTitle.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty( mDetail.getString( "title"))) {
			mTitle.setText( mDetail.getString( "title") );
			mTitle.setVisibility(View.VISIBLE);
		}else {
			mTitle.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty( mDetail.getString( "content"))) {
			mTitle.setText( mDetail.getString( "title") );
			mTitle.setVisibility(View.VISIBLE);
		}else {
			mTitle.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty( mDetail.getString( "title"))) {
			mTitle.setText( mDetail.getString( "title") );
			mTitle.setVisibility(View.VISIBLE);
		}else {
			mTitle.setVisibility(View.GONE);
		}
		
		
		// The grid is set up again only when the new picture data differs, by equals, from what
		// was last bound. A rebind with the same pictures leaves the grid as it is.
		if (mGridView != null) {
			DataResult toBind = buildGridData(mDetail);
			if (mImageGridCacheData == null || !mImageGridCacheData.equals(toBind)) {
				mImageGridCacheData = toBind;
				mGridView.setupData(toBind);
			}
		}
		
		if (!TextUtils.isEmpty( mDetail.getString( "postTime"))) {
			mPostTime.setText( mDetail.getString( "postTime") );
			mPostTime.setVisibility(View.VISIBLE);
		}else {
			mPostTime.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty( mDetail.getString( "messageContent"))) {
			mContent.setText( mDetail.getString( "messageContent") );
			mContent.setVisibility(View.VISIBLE);
		}else {
			mContent.setVisibility(View.GONE);
		}
		
		// Only a deleteFlag of exactly 1 shows the delete control; 0, a missing value or any other
		// number hides it.
		if (mDetail.getInt("deleteFlag")==1) {
			mDelete.setVisibility(View.VISIBLE);
		}else {
			mDelete.setVisibility(View.GONE);
		}
		
		// A count of 0 shows a fixed label instead of a number. For example, commentCount 3 shows
		// "3", and 0 shows the label.
		if (mDetail.getInt("commentCount")==0) {
			mCommentCount.setText("评论");
		}else{
			mCommentCount.setText(""+mDetail.getInt("commentCount"));
		}
		
		if (mDetail.getInt("praiseCount")==0) {
			mPraiseCount.setText("赞");
		}else {
			mPraiseCount.setText(""+mDetail.getInt("praiseCount"));
		}
		
		// The praised state drives both the icon's selected state and the count colour, green when
		// praised and thingrey otherwise.
		if (mDetail.getBool("praiseStatus")) {
			mButtonPraise.setSelected(true);
			mPraiseCount.setTextColor( AppMain.getApp().getResources().getColor(R.color.green));
		}else {
			mButtonPraise.setSelected(false);
			mPraiseCount.setTextColor( AppMain.getApp().getResources().getColor(R.color.thingrey));
		}
		
		// Only statuses 1 to 4 show the badge. For example, status 4 shows the end icon, disabled,
		// and status 7 or 0 hides the badge.
		if (mDetail.getInt("status")>0 && mDetail.getInt("status")<=4) {
			if (mActivityType != null) {
				ACTIVITY_STATUS = mDetail.getInt("status");
				setActivityStatus(ACTIVITY_STATUS);
			}
		}else {
			if (mActivityType != null) {
				mActivityType.setVisibility(View.GONE);
			}
		}
		
		
	}
	
	/**
	 * Wraps the item's "pic" array in a new DataResult for the grid. The array goes through
	 * makeCopy, so the grid does not hold the item's own array, and a missing array gives an empty
	 * result rather than null.
	 */
	public DataResult buildGridData(DataItem detail) {
		DataItemArray listPic = detail.getDataItemArray("pic");
		if (listPic == null) {
			listPic = new DataItemArray();
		} else {
			listPic = listPic.makeCopy();
		}
		
		DataResult resultGrid = new DataResult();
		resultGrid.append(listPic);
		return resultGrid;
	}
	/**
	 * 设置状态
	 * @param status
	 */
	private void setActivityStatus(int status) {
		// Maps the status to an icon. Can-join and has-join leave the badge enabled; full and
		// expired disable it.
		if (ACTIVITY_CAN_JOIN == status) {
			mActivityType.setImageResource(R.drawable.activity_participation_icon);
			mActivityType.setEnabled(true);
		}else if (ACTIVITY_HAS_JOIN == status) {
			mActivityType.setEnabled(true);
			mActivityType.setImageResource(R.drawable.activity_chat_icon);
		}else if (ACTIVITY_PEOPEL_FULL == status) {
			mActivityType.setImageResource(R.drawable.activity_full_entry_icon);
			mActivityType.setEnabled(false);
		}else if (ACTIVITY_EXPIRED == status) {
			mActivityType.setImageResource(R.drawable.activity_end_icon);
			mActivityType.setEnabled(false);
		}
		mActivityType.setVisibility(View.VISIBLE);
		// The listener checks ACTIVITY_STATUS rather than the status argument. After a successful
		// join it therefore opens the chat instead of asking to join again.
		mActivityType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ACTIVITY_CAN_JOIN == ACTIVITY_STATUS) {
					Tips.showConfirm("是否加入活动", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == -1) {
								// The item is captured before the request, so the join result is
								// written to that item even if the row has been rebound meanwhile.
								final DataItem item = mDetail;
								new JoinActivityTask(item.getString("id"), new TaskCallBack() {
									
									@Override
									public void onTaskFinished(DataResult dr) {
										// The badge changes only on status code 1. The row's item is
										// updated too, so a later rebind of this row keeps the
										// joined state without a reload.
										if (dr.statusCode == 1) {
											item.setInt("status", ACTIVITY_HAS_JOIN);
											if (mDetail == item) {
												ACTIVITY_STATUS = ACTIVITY_HAS_JOIN;
												mActivityType.setEnabled(true);
												mActivityType.setImageResource(R.drawable.activity_chat_icon);
											}
										}
									}
								}).execute();
							}
						}
					});
				}else if (ACTIVITY_HAS_JOIN == ACTIVITY_STATUS) {
					// Opens the chat for the item's "groupId".
					ChatAvtivity.showChatActivity((Activity)getContext(), mDetail.getString("groupId"), null, true);
				}
			}
		});
	}
	
	/**
	 * Sends a praise for one item in the background. On success it updates that item and, while
	 * it is still shown, the views, so the row stays correct if it is rebound before the list reloads.
	 */
	private class ClickPraiseTask extends SilentTask{
		
		private String mRelatedId;
		private String mType = "3";
		/**
		 * Taken from mDetail when the task is constructed, that is at click time, and compared
		 * with mDetail later to see whether the row still shows it.
		 */
		private DataItem mItem = mDetail;

		public ClickPraiseTask (String relatedId) {
			this.mRelatedId = relatedId;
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
		protected void onTaskFinished(DataResult dr) {
			if (!dr.hasError) {
				// Only a response without an error changes state. The dynamics page is flagged for
				// reload, and the item is marked praised whether or not the row still shows it.
				DynamicsHomeActivity.setDataNeedRefresh();
				mItem.setBool("praiseStatus", true);
				if (mDetail == mItem) {
					mButtonPraise.setSelected(true);
				}
				// The count is copied only when the server returns one. For example, a praiseCount
				// of "5" is stored on the item and, while the row still shows it, displayed as 5
				// in green.
				if (!TextUtils.isEmpty( dr.detailinfo.getString("praiseCount"))) {
					mItem.setString("praiseCount", dr.detailinfo.getString("praiseCount"));
					if (mDetail == mItem) {
						mPraiseCount.setText(""+dr.detailinfo.getInt("praiseCount"));
						mPraiseCount.setTextColor( AppMain.getApp().getResources().getColor(R.color.green));
					}
				}
			}else {
				// On failure the item and views stay as they were, and only the server's message
				// is shown.
				Tips.showTips(dr.message);
			}
		}
	}
}
