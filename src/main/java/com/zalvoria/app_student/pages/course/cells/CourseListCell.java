/*
 * Shows one course record from mDetail as a list row: cover image, provider, title, distance,
 * start time, praise heart and count, and price. bindView looks up the views and wires the praise
 * tap, and bindData relies on those fields when it fills the row from mDetail. setPraiseStatus
 * draws the heart and count. Both bindData and the background ClickPraiseTask call it, so a
 * successful praise can redraw the row in place.
 */
package com.zalvoria.app_student.pages.course.cells;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.course.CourseListActivity;
import com.zalvoria.app_student.pages.course.util.CalculateDistanceByLatLng;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.api.ApiCourse;
import com.zalvoria.libsv2.page.user.UserLoginActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

public class CourseListCell extends DataCell {

	@Override
	public int getCellViewLayoutID() {
		return R.layout.course_list_item_style;
	}
	
	protected ImageView mCoverPicture;
	protected TextView mProviderName;
	protected TextView mCourseTitle;
	protected TextView mDistance;
	protected TextView mCourseTime;
	protected ImageView mIconHeart;
	protected TextView mPraiseNum;
	protected FrameLayout mPraiseNumLayout;
	protected TextView mCoursePrice;
	
	@Override
	public void bindView() {
		mCoverPicture = (ImageView) findViewById(R.id.course_item_cover_picture);
		mProviderName = (TextView) findViewById(R.id.course_item_course_name);
		mCourseTitle = (TextView) findViewById(R.id.course_item_address);
		mDistance = (TextView)findViewById(R.id.course_item_distance);
		mCourseTime = (TextView) findViewById(R.id.course_item_time);
		mIconHeart = (ImageView) findViewById(R.id.ic_follow);
		mPraiseNum = (TextView) findViewById(R.id.course_item_praisenum);
		mPraiseNumLayout = (FrameLayout) findViewById(R.id.course_item_praisenum_layout);
		mCoursePrice =  (TextView)findViewById(R.id.course_item_price);
		
		// The cover is the only view checked for null; its height is screen width divided by
		// 1.618, truncated, e.g. 1080 px wide gives 667 px.
		if(mCoverPicture != null){
			ViewGroup.LayoutParams layoutParams = mCoverPicture.getLayoutParams();
			layoutParams.height = (int) (DeviceUtil.getScreenPixelsWidth() / 1.618);
			mCoverPicture.setLayoutParams(layoutParams);
		}
		
		
		// A tap needs a logged-in user; otherwise the login prompt is shown, and that needs the
		// adapter's context to be an Activity for the cast.
		mPraiseNumLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UserInfo.hasLogined()){					
					// mDetail is read at tap time, so the id is that of whichever item the cell
					// shows when tapped.
					new ClickPraiseTask(mDetail.getString("id")).execute();
				}else{
					UserLoginActivity.showRequiredLogin((Activity) mAdapter.getContext());
				}
			}
		});
	}
	
	@Override
	public void bindData() {
		// Both branches load something into mCoverPicture, so every bind replaces the image from
		// an earlier bind; an empty URL shows the error placeholder directly.
		if(!TextUtils.isEmpty(mDetail.getString("imgUrl"))){			
			Picasso.with(AppMain.getApp()).load(mDetail.getString("imgUrl")).
				placeholder(R.drawable.common_image_rectangle_placeholder).
				error(R.drawable.common_image_rectangle_placeholder_error).
				into(mCoverPicture);
		}else {
			Picasso.with(AppMain.getApp()).load(R.drawable.common_image_rectangle_placeholder_error).
				into(mCoverPicture);
		}
		
		// Provider, title, start time and price all follow one rule: set the text and show it when
		// non-empty, otherwise hide with GONE.
		if(!TextUtils.isEmpty(mDetail.getString("providerName"))){			
			mProviderName.setText(mDetail.getString("providerName"));
			mProviderName.setVisibility(View.VISIBLE);
		}else {
			mProviderName.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(mDetail.getString("title"))){
			mCourseTitle.setText(mDetail.getString("title"));
			mCourseTitle.setVisibility(View.VISIBLE);
		}else {
			mCourseTitle.setVisibility(View.GONE);
		}
		
		// Distance needs both coordinates present and a CourseListActivity context; a non-numeric
		// lat or lng makes parseDouble throw NumberFormatException out of bindData.
		if(!TextUtils.isEmpty(mDetail.getString("lat")) 
				&& !TextUtils.isEmpty(mDetail.getString("lng"))){
			if(mAdapter.getContext() instanceof CourseListActivity){
				CourseListActivity activity = (CourseListActivity) mAdapter.getContext();	
				mDistance.setVisibility(View.VISIBLE);
				// The item's longitude goes before its latitude, and the activity's coord Y goes
				// before coord X; keep this order matched to getDistanceStr's parameters.
				String distance = CalculateDistanceByLatLng.getDistanceStr(
						Double.parseDouble(mDetail.getString("lng")),
						Double.parseDouble(mDetail.getString("lat")),
						activity.getmParamCoordY(),
						activity.getmParamCoordX());
				mDistance.setText(distance);
			}else {
				mDistance.setVisibility(View.GONE);
			}
		}else {
			mDistance.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(mDetail.getString("startTime"))){
			mCourseTime.setText(mDetail.getString("startTime"));
			mCourseTime.setVisibility(View.VISIBLE);
		}else {
			mCourseTime.setVisibility(View.GONE);
		}
		
		setPraiseStatus(mDetail.getInt("praiseCount"), mDetail.getBool("praiseStatus"));
		if(!TextUtils.isEmpty(mDetail.getString("priceStr"))){
			mCoursePrice.setText(mDetail.getString("priceStr"));
			mCoursePrice.setVisibility(View.VISIBLE);
		}else {
			mCoursePrice.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置点赞状态以及点赞数量
	 * @param count
	 * @param isPraise
	 */
	private void setPraiseStatus(int count , boolean isPraise){
		// A count of zero or less shows a centred big white heart with no number and ignores
		// isPraise; e.g. count 3 with isPraise true shows "3" under a horizontally centred red
		// heart.
		if(count <= 0){
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			// New LayoutParams are made on every call, so each call fully replaces the gravity
			// left by the previous state.
			mIconHeart.setLayoutParams(params);
			
			mIconHeart.setImageResource(R.drawable.btn_ico_like_white_big);
			mPraiseNum.setVisibility(View.GONE);
		}else {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mIconHeart.setLayoutParams(params);
			
			mPraiseNum.setVisibility(View.VISIBLE);
			mPraiseNum.setText(String.valueOf(count));
			if(isPraise){
				mIconHeart.setImageResource(R.drawable.btn_ico_like_red);
			}else {
				mIconHeart.setImageResource(R.drawable.btn_ico_like_white);
			}
		}
	}
	
	
	/**
	 * 点赞
	 * 
	 */
	private class ClickPraiseTask extends SilentTask{
		
		private String mId ;
		/**
		 * The initializer runs when the task is constructed, so mItem is the item shown at tap
		 * time even if the cell is rebound later.
		 */
		private DataItem mItem = mDetail;
		
		public ClickPraiseTask(String id){
			mId = id;
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiCourse.clickCoursePraise(mId);
		}
		@Override
		protected void onTaskFinished(DataResult result) {
			// The server message is shown whether or not the request failed.
			Tips.showTips(result.message);
			if(!result.hasError){
				//更改点赞数据以及点赞的状态
				mItem.setBool("praiseStatus", true);
				// A returned count of 0 leaves the old count; e.g. old count 4 stays 4 and the
				// heart turns red, but old count 0 still draws the big white heart.
				if(result.detailinfo.getInt("praiseCount") != 0){
					mItem.setInt("praiseCount", result.detailinfo.getInt("praiseCount"));
				}				
				// Identity check: if the cell was rebound to another item meanwhile, only the
				// stored item changes and the row is left alone.
				if(mDetail == mItem){
					setPraiseStatus(mItem.getInt("praiseCount"), mItem.getBool("praiseStatus"));
				}
			}
		}
		
	}
	
}
