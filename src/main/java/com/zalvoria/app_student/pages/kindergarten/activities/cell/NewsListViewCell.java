/*
 * Binds one news entry to its row: title, message text, post time, a photo grid, and comment and
 * praise counts with their buttons. bindView finds the views and attaches listeners that read
 * mDetail when clicked, so they act on the item the row currently holds, and bindData copies that
 * item's fields into the views. Delete and praise run as background tasks. A delete reloads the
 * adapter's list. A successful praise marks the captured item and updates the views only while the
 * row still holds that item.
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
import com.zalvoria.app_student.pages.kindergarten.activities.NewsDetailActivity;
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
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.recipes.cell.RecipeGridViewCell;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;

public class NewsListViewCell extends DataCell {
	/**
	 * Picture data last passed to the grid, kept so that bindData can skip setting it up again
	 * when it is unchanged.
	 */
	protected DataResult mImageGridCacheData;
	
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.campus_news_home_list_item;
	}
	
	private TextView mTitle = null;
	private TextView mContent = null;
	private TextView mDelete = null;
	private ImageView mButtonPraise = null;
	private TextView mPraiseCount = null;
	private TextView mCommentCount = null;
	/**
	 * Null when the layout has no gridView, and every grid step checks for that first.
	 */
	private DataGridMeasuredView mGridView = null;
	private TextView mPostTime = null;
	protected FormItem mFormItem = null;
	@Override
	public void bindView() {
		mFormItem = FormItemUtil.with(mDetail);
		
		mTitle = ( TextView )findViewById( R.id.item_title );
		mContent = ( TextView )findViewById( R.id.item_content );
		mPostTime = ( TextView )findViewById( R.id.post_time );
		mButtonPraise = (  ImageView)findViewById( R.id.item_btn_praise);
		mPraiseCount = ( TextView)findViewById( R.id.item_praise_count);
		mCommentCount = ( TextView)findViewById( R.id.item_comment_count);
		mDelete = (TextView)findViewById( R.id.item_delete);
		// mDetail is read when the control is tapped, not when it is bound, so the id sent is that
		// of the item shown at that moment.
		mDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tips.showConfirm("确定删除该条新闻", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button (DialogInterface.BUTTON_POSITIVE, -1) starts
						// the delete.
						if (which == -1) {
							new ClickDeleteTask(mDetail.getString( "id" ), new TaskCallBack() {
								@Override
								public void onTaskFinished(DataResult dr) {
									// Shows the server's message and reloads the list, whatever
									// the result.
									Tips.showTips(dr.message);
									mAdapter.refreshData();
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
			mGridView.setSelector(new ColorDrawable(0));
			mGridView.setOnItemClickListener( new AdapterView.OnItemClickListener(){
	            public void onItemClick(
	            		AdapterView<?> view, View v, int position, long id) {
	            	// The photo viewer gets a copy of the grid's current list with
	            	// syncItemsDataFromKey applied, not the grid's own list.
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
				// Without a signed-in user the login screen opens and no request is sent.
				if (UserInfo.hasLogined()) {
					if (!mDetail.getBool( "praiseStatus")) {//判断是否赞过
						// An item already marked praised sends nothing more.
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
				NewsDetailActivity.showNewsDetailActivity((Activity)mAdapter.getContext(), mDetail.getString("id"), true);
			}
		});
		
		
	}

	@Override
	public void bindData() {
		
		// Missing or empty text hides its view with GONE, so the row collapses around it.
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
		
		
		// Grid data is rebuilt on every bind but passed to setupData only when it differs, by
		// equals, from the cached data.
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
		
		// The delete control appears only when deleteFlag is exactly 1.
		if (mDetail.getInt("deleteFlag")==1) {
			mDelete.setVisibility(View.VISIBLE);
		}else {
			mDelete.setVisibility(View.GONE);
		}
		
		if (mDetail.getInt("commentCount")==0) {
			mCommentCount.setText("评论");
		}else{
			mCommentCount.setText(""+mDetail.getInt("commentCount"));
		}
		
		// Zero shows a fixed label instead of a number. For example, praiseCount 12 shows "12".
		if (mDetail.getInt("praiseCount")==0) {
			mPraiseCount.setText("赞");
		}else {
			mPraiseCount.setText(""+mDetail.getInt("praiseCount"));
		}
		
		// The praised flag sets the icon's selected state and switches the count colour between
		// green and thingrey.
		if (mDetail.getBool("praiseStatus")) {
			mButtonPraise.setSelected(true);
			mPraiseCount.setTextColor( AppMain.getApp().getResources().getColor(R.color.green));
		}else {
			mButtonPraise.setSelected(false);
			mPraiseCount.setTextColor( AppMain.getApp().getResources().getColor(R.color.thingrey));
		}
		
	}
	
	/**
	 * Returns a new DataResult holding a copy of the item's "pic" array, or an empty one when the
	 * item has none, so the grid never gets null.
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
	 * Background praise request for one news item. On success that item and, while it is still
	 * shown, the row are marked praised together, so a rebind shows the same state.
	 */
	private class ClickPraiseTask extends SilentTask{
		
		private String mRelatedId;
		private String mType = "3";
		/**
		 * The item shown at click time. onTaskFinished compares it with mDetail to tell whether
		 * the row has since been rebound to another item.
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
			// The item is marked praised even when the row has moved on, so a later bind of that
			// item shows it as praised.
			if (!dr.hasError) {
				mItem.setBool("praiseStatus", true);
				if (mDetail == mItem) {
					mButtonPraise.setSelected(true);
				}
				// The count text and the item change only when the server returns a count.
				// Otherwise only the praised flag and icon change.
				if (!TextUtils.isEmpty( dr.detailinfo.getString("praiseCount"))) {
					mItem.setString("praiseCount", dr.detailinfo.getString("praiseCount"));
					if (mDetail == mItem) {
						mPraiseCount.setText(""+dr.detailinfo.getInt("praiseCount"));
						mPraiseCount.setTextColor( AppMain.getApp().getResources().getColor(R.color.green));
					}
				}
			}else {
				// On error nothing is changed, and only the server's message is shown.
				Tips.showTips(dr.message);
			}
		}
	}
}
