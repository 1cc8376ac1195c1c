/*
 * Builds a course detail screen: showCourseDetailView stores the course id, title and an add flag,
 * inflates the layout, wires the lists and pager, then starts GetCourseDetailTask. Its result
 * fills the header text, praise badge, image pager, other-course list and comment list, or shows
 * an error that retries on tap. User actions are not handled here but reported through a single
 * OnClickDoneListener callback, with one flag set per call. Praise goes through ClickPraiseTask
 * and updates the shared mCourseInfo item. A daemon Timer posts to a Handler every 3.5 seconds so
 * the page move runs on the handler's thread, and a static flag lets other code request a reload
 * on the next onResume.
 */
package com.zalvoria.libsv2.page.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv1.viewpager.DataViewPager;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCourse;
import com.zalvoria.libsv2.page.cells.CommonUserCommentCell;
import com.zalvoria.libsv2.page.cells.CommonViewpagerDetail;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.page.course.cell.CourseDetailOtherCourseCell;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.zalvoria.libsv2.widget.ScrollPoints;

import java.util.Timer;
import java.util.TimerTask;

public class CourseDetailView extends LinearLayout implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext;
	private View mLayout;
	
	private TopTitleView mTopView;
	protected ImageView mIconHeart;
	protected TextView mPraiseNum;
	protected FrameLayout mPraiseNumLayout;
	/**
	 * Filled from the detail's phone field on each load; the ask-teacher button dials it, or shows
	 * an alert when it is null or empty.
	 */
	private String mPhone;
	
	private LinearLayout mBottomActionBar;
	private RelativeLayout mPageContent;
	
	private DataViewPager mPagerContainer;
	private ScrollPoints mDotContainer;
	private RelativeLayout mPagerContainerLayout;
	private TextView mCourseName;
	private TextView mCourseAddress;
	private TextView mCoursePrice;
	private DataListView mProviderNameListview;
	private LinearLayout mCourseIntroLayout;
	private TextView mCourseIntro;
	private LinearLayout mTeacherOtherCourseLayout;
	private DataListView mTeacherOtherCourseListView;
	private LinearLayout mUserEvaLayout;
	private DataListView mUserEvaListView;
	private LoadingTextView mLoadingTextView;
	
	private TextView mAskTeacher;
	private RelativeLayout mBuyCourseLayout;
	private RelativeLayout mBuyCourseDividerLineLayout;
	private TextView mBuyCourse;
	private TextView mComment;
	
	private String mCourseTitle;
	/**
	 * One item kept for the life of the view: each successful load appends the new detail into it
	 * and praise writes into it, so the share and provider handlers read whatever it holds at tap
	 * time.
	 */
	private DataItem mCourseInfo = new DataItem();
	
	private String mCourseId ;
	private boolean mIsAddCourse;
	/**
	 * Static, so one flag is shared by every instance: setDataNeedRefresh sets it, and the first
	 * instance whose onResume runs clears it and reloads, while other instances then see false.
	 */
	private static boolean mDataNeedRefresh = false;
	/**
	 * Every call in this class passes true for exactly one flag: a successful praise sets the
	 * first, buy the second, comment the third, back the fourth and an other-course row the fifth;
	 * the id and title are null except for the row click.
	 */
	public interface OnClickDoneListener {
		void Done(boolean praiseDone,boolean wantToBuy, boolean wantToComment, boolean onResumerToRefresh, boolean onCourseItemClick, String courseId, String courseTitle);
	}
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	/**
	 * Created while the view is constructed, so it is bound to that thread's looper; the timer
	 * thread only sends it an empty message, and the page move itself runs here.
	 */
	private Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
             mPagerContainer.moveToNextPage();
        };  
	};
	private OnClickDoneListener mOnClickOrPraiseDoneListener;
	public CourseDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public CourseDetailView(Context context) {
		super(context);
		mContext = context;
	}
	public CourseDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	/**
	 * Must be called before onResume or setRefresh, because every view field stays null until
	 * initView inflates the layout; a second call would inflate the layout into this view again.
	 */
	public void showCourseDetailView(String courseId,String courseName,boolean isAddCourse) {
		mCourseId = courseId;
		mCourseTitle = courseName;
		mIsAddCourse = isAddCourse;
		initView(mContext);
	}
	public void setOnClickPraiseDoneListener(OnClickDoneListener l) {
		mOnClickOrPraiseDoneListener = l;
	}
	private void initView(Context context) {
		mContext = context;
		initCommonView(context);
		initViewpager();
		initListView();
		// Falls back to a fixed default title when the course name is null or empty.
		if (!TextUtils.isEmpty(mCourseTitle)) {
			mTopView.setTitle(mCourseTitle);
		}else {
			mTopView.setTitle("课程详情");
		}
		// For this product name the top bar shows only when not adding a course, and the bottom
		// actions and praise badge are hidden; otherwise the praise badge and other-course rows
		// get click handlers.
		if ("appteacher".equals(LocalSettings.getProductName())){
			if (mIsAddCourse) {
				mTopView.setVisibility(View.GONE);
			}else {
				mTopView.setTitle("课程预览");
				mTopView.setVisibility(View.VISIBLE);
			}
			mBottomActionBar.setVisibility(View.GONE);
			mPraiseNumLayout.setVisibility(View.GONE);
		}else {
			mPraiseNumLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (UserInfo.hasLogined()) {
						// Praise is one way: once praiseStatus is true the tap does nothing, and a
						// user who is not logged in is sent to the login screen instead.
						if (!mCourseInfo.getBool("praiseStatus")) {
							new ClickPraiseTask(mCourseInfo.getString("id")).execute();
						}
					}else {
						UserLoginRegisterEvents.showRequiredLoginActivity((Activity)mContext);
					}
				}
			});
			mTeacherOtherCourseListView.setOnItemClickListener(this);
			mBottomActionBar.setVisibility(View.VISIBLE);
		}
		// The fetch starts only after every view is found and every listener set, since its result
		// handler writes into them.
		new GetCourseDetailTask(mCourseId).execute();
	}
	private void initCommonView(Context context) {
		// Inflates with this view as parent and attaches, so the later findViewById calls on this
		// view in initViewpager and initListView reach the same children.
		mLayout = LayoutInflater.from(context).inflate(R.layout.course_detail_view, this,true);
		mTopView = (TopTitleView) mLayout.findViewById(R.id.top_title_view);
		ImageButton mBack = mTopView.getGoBackButton();
		mBack.setOnClickListener(this);
		
		mPageContent = (RelativeLayout) mLayout.findViewById(R.id.detail_page_content);
		// The content and the three optional sections start hidden; the load result decides what
		// becomes visible, and until then the loading view is what shows.
		mPageContent.setVisibility(View.GONE);
		mLoadingTextView = (LoadingTextView) mLayout.findViewById(R.id.loading_textview);
		mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries with the id stored by showCourseDetailView, not with an id passed to
				// setRefresh.
				new GetCourseDetailTask(mCourseId).execute();
			}
		});
		
		mIconHeart = (ImageView) mLayout.findViewById(R.id.ic_follow);
		mPraiseNum = (TextView) mLayout.findViewById(R.id.course_item_praisenum);
		mPraiseNumLayout = (FrameLayout) mLayout.findViewById(R.id.course_item_praisenum_layout);
		mBottomActionBar = (LinearLayout) mLayout.findViewById(R.id.course_detail_bottom_action_bar);

		mCourseName = (TextView) mLayout.findViewById(R.id.course_detail_course_name);
		mCourseAddress = (TextView) mLayout.findViewById(R.id.course_detail_course_address);
		mCoursePrice = (TextView) mLayout.findViewById(R.id.course_detail_course_price);
		mCourseIntro = (TextView) mLayout.findViewById(R.id.course_detail_course_intro);
		
		mCourseIntroLayout = (LinearLayout) mLayout.findViewById(R.id.course_detail_course_intro_layout);
		mCourseIntroLayout.setVisibility(View.GONE);
		mTeacherOtherCourseLayout = (LinearLayout) mLayout.findViewById(R.id.course_detail_other_course_layout);
		mTeacherOtherCourseLayout.setVisibility(View.GONE);
		
		mUserEvaLayout = (LinearLayout) mLayout.findViewById(R.id.course_detail_user_eva_layout);
		mUserEvaLayout.setVisibility(View.GONE);
		
		mAskTeacher = (TextView) mLayout.findViewById(R.id.course_detail_ask_teacher);
		mAskTeacher.setOnClickListener(this);
		mBuyCourseLayout = (RelativeLayout) mLayout.findViewById(R.id.course_detail_want_buy_layout);
		mBuyCourseDividerLineLayout = (RelativeLayout) mLayout.findViewById(R.id.course_detail_want_buy_layout_divider_line_layout);
		mBuyCourse = (TextView) mLayout.findViewById(R.id.course_detail_want_buy);
		mBuyCourse.setOnClickListener(this);
		mComment = (TextView) mLayout.findViewById(R.id.course_detail_goto_comment);
		mComment.setOnClickListener(this);
	}
	public void onResume() {
		// The flag is cleared before the reload, so a request made while that reload runs is kept
		// for the next resume.
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			setRefresh(mCourseId);
		}
	}
	public static void setDataNeedRefresh(){
		mDataNeedRefresh = true;
	}
	public void setRefresh(String courseId) {
		// Hides the content and shows the loading text first, so old data is not visible while the
		// new request runs; the success handler reverses both.
		mPageContent.setVisibility(View.GONE);
		mLoadingTextView.showLoadingText();
		new GetCourseDetailTask(courseId).execute();
		
	}
	
	private void initViewpager() {
		mPagerContainerLayout = (RelativeLayout) findViewById(R.id.course_detail_flip_widget);
		ViewGroup.LayoutParams params = mPagerContainerLayout.getLayoutParams();
		// The height is the screen width divided by the golden ratio, cast down: a 1080-pixel-wide
		// screen gives 1080 / 1.618 = 667.49, so 667 pixels.
		params.height = (int)(DeviceUtil.getScreenPixelsWidth()/1.618);
		mPagerContainerLayout.setLayoutParams(params);
		mPagerContainer = (DataViewPager) findViewById(R.id.course_detail_flip);
		mDotContainer = (ScrollPoints) findViewById(R.id.course_detail_dot);
		mPagerContainer.setDataCellClass(CommonViewpagerDetail.class);
		mPagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int pos) {
				// Each reported page change moves the dot and restarts the timer, so the next
				// automatic move comes 3.5 seconds after the last change; the timer is first
				// created here, so automatic paging starts only after a first change is reported.
				mDotContainer.changeSelectedPoint(pos);
				autoMoveToNextPage();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	private void initListView(){
		mUserEvaListView= (DataListView) findViewById(R.id.user_evaluate_list);
		mUserEvaListView.setDataCellClass(CommonUserCommentCell.class);
		mUserEvaListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mUserEvaListView.setDivider(null);
		mUserEvaListView.setOnItemClickListener(this);
		mUserEvaListView.setEnableAutoHeight(true);
		mUserEvaListView.setScrollingCacheEnabled(false);

		mTeacherOtherCourseListView= (DataListView) findViewById(R.id.course_detail_other_course_listview);
		mTeacherOtherCourseListView.setDataCellClass(CourseDetailOtherCourseCell.class);
		mTeacherOtherCourseListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mTeacherOtherCourseListView.setEnableAutoHeight(true);
		mTeacherOtherCourseListView.setScrollingCacheEnabled(false);
		
		mProviderNameListview = (DataListView) findViewById(R.id.provider_name_listview);
		mProviderNameListview.setDataCellClass(CommonSingleTextCell.class);
		mProviderNameListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mProviderNameListview.setOnItemClickListener(this);
		mProviderNameListview.setEnableAutoHeight(true);
		mProviderNameListview.setScrollingCacheEnabled(false);
		// Set after the listener above, so provider rows open the provider page with the id and
		// name read from mCourseInfo at tap time.
		mProviderNameListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProviderHomePageActivity.showProviderHomePageActivity((Activity)mContext, mCourseInfo.getString("providerId"), mCourseInfo.getString("providerName"));
			}
		});
	}
	/**
	 * Wraps the provider name in a one-item result with the arrow flag, so the single-text cell
	 * shows one tappable row.
	 */
	private DataResult buildResultForProvider(DataItem detail){
		DataResult result = new DataResult();
		DataItem item = new DataItem();
		item.setString("title", detail.getString("providerName"));
		item.setBool("isArrow", true);
		result.addItem(item);
		return result;
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Back does not close anything here; it only reports the refresh flag to the listener, and
		// does nothing when no listener is set.
		if (viewId == R.id.base_top_back_button) {
			if (mOnClickOrPraiseDoneListener != null) {
				mOnClickOrPraiseDoneListener.Done(false,false,false,true,false,null,null);
			}
		} else if (viewId == R.id.course_detail_ask_teacher) {
			// A non-empty phone opens the dialer with a tel: URI already filled in, which needs no
			// call permission; otherwise an alert is shown.
			if (!TextUtils.isEmpty(mPhone)) {
				Intent intent = new Intent();            
				intent.setAction(Intent.ACTION_DIAL);      
				intent.setData(Uri.parse("tel:"+mPhone));    
				mContext.startActivity(intent); 
			}else {
				Tips.showAlert("该课程没有联系方式，去评论一下吧");
			}
		} else if (viewId == R.id.course_detail_want_buy) {
			if (mOnClickOrPraiseDoneListener != null) {
				mOnClickOrPraiseDoneListener.Done(false,true,false,false,false,null,null);
			}
		} else if (viewId == R.id.course_detail_goto_comment) {
			if (mOnClickOrPraiseDoneListener != null) {
				mOnClickOrPraiseDoneListener.Done(false,false,true,false,false,null,null);
			}
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the other-course list is handled here; taps on comment rows also reach this method
		// and are ignored.
		if (parent == mTeacherOtherCourseListView) {
			DataItem otherCourseDetail = mTeacherOtherCourseListView.getDataItem(position);
			String courseId = otherCourseDetail.getString("id");
			String courseTitle = otherCourseDetail.getString("name");
			if (mOnClickOrPraiseDoneListener != null) {
				mOnClickOrPraiseDoneListener.Done(false,false,false,false,true,courseId,courseTitle);
			}
		}
	}
	
	private void refreshCourseDetailPage(DataItem detail) {
		// For other products the share button is set on every load, and its handler shares
		// mCourseInfo as it stands at tap time.
		if (!"appteacher".equals(LocalSettings.getProductName())){
			mTopView.setRightImageResource(R.drawable.btn_share_white);
			mTopView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareActivity.showShare((Activity)mContext, mCourseInfo);
					
				}
			});
		}
		mPhone = detail.getString("phone");
		mCourseName.setText(detail.getString("title"));
		mCourseAddress.setText(detail.getString("address"));
		mCoursePrice.setText(detail.getString("priceStr"));
		
		// The provider row appears only when the provider name is not empty.
		if (!TextUtils.isEmpty(detail.getString("providerName"))) {
			mProviderNameListview.setupData(buildResultForProvider(detail));
			mProviderNameListview.setVisibility(View.VISIBLE);
		}else {
			mProviderNameListview.setVisibility(View.GONE);
		}
		
		setPraiseStatus(detail.getInt("praiseCount"),detail.getBool("praiseStatus"));
		
		if (!TextUtils.isEmpty(detail.getString("courseDesc"))) {
			mCourseIntroLayout.setVisibility(View.VISIBLE);
			mCourseIntro.setText(detail.getString("courseDesc"));
		}else {
			mCourseIntroLayout.setVisibility(View.GONE);
		}
		
		// The buy row needs both the flag and an integer price above zero; for example, flag true
		// with price 0 keeps it hidden.
		if (detail.getBool("flag") && detail.getInt("price") > 0) {
			mBuyCourseLayout.setVisibility(View.VISIBLE);
			mBuyCourseDividerLineLayout.setVisibility(View.VISIBLE);
		}else {
			mBuyCourseLayout.setVisibility(View.GONE);
			mBuyCourseDividerLineLayout.setVisibility(View.GONE);
		}
	}
	
	private void setPraiseStatus(int praiseCount,boolean isPraise) {
		
		// A count of zero or less shows the large white heart centered with no number, whatever
		// isPraise says; a positive count centers the heart horizontally beside the shown number,
		// red when praised and white otherwise.
		if (praiseCount <= 0) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			mIconHeart.setLayoutParams(params);
			mIconHeart.setImageResource(R.drawable.btn_ico_like_white_big);
			mPraiseNum.setVisibility(View.GONE);
		}else {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mIconHeart.setLayoutParams(params);
			mPraiseNum.setVisibility(View.VISIBLE);
			mPraiseNum.setText(String.valueOf(praiseCount));
			if (isPraise) {
				mIconHeart.setImageResource(R.drawable.btn_ico_like_red);
			}else {
				mIconHeart.setImageResource(R.drawable.btn_ico_like_white);	
			}
		}
	}
	/**
	 * Fetches one course by the id captured at construction, which shadows the outer field, so a
	 * later change to the outer id does not affect a task already created.
	 */
	private class GetCourseDetailTask extends SilentTask {

		private String mCourseId ;
		public GetCourseDetailTask(String courseId) {
			mCourseId = courseId;
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			DataResult result = ApiCourse.getCourseInfo(mCourseId);
			return result;
		}

		@Override
		protected void onTaskFinished(final DataResult result) {
			// On success the detail fields drive the header, the pic array drives the pager, the
			// otherCourse array drives the other-course list, and the result's own items drive the
			// comment list.
			if (!result.hasError) {
				mCourseInfo.append(result.detailinfo);
				refreshCourseDetailPage(mCourseInfo);
				
				final DataResult courseImgUrlResult = new DataResult() ;
				DataItemArray courseImgUrlArray = result.detailinfo.getDataItemArray("pic");
				// 课程图片
				if (courseImgUrlArray != null && courseImgUrlArray.size() > 0) {
					mPagerContainerLayout.setVisibility(View.VISIBLE);
					courseImgUrlResult.append(courseImgUrlArray);
					mPagerContainer.setupData(courseImgUrlResult);
					// Creates one dot for each image, with index 0 selected.
					mDotContainer.initPoints(mContext, courseImgUrlArray.size(), 0);
					mPagerContainer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PhotoBrowseActivity.showPhoto((Activity)mContext, courseImgUrlResult.makeCopy().syncItemsDataFromKey("imgUrl", "url"));
						}
					});
				}else {
					mPagerContainerLayout.setVisibility(View.GONE);
				}
				
				// 老师的其他课程
				DataResult teacherOtherCourseResult = new DataResult() ;
				DataItemArray teacherOtherCourseArray = result.detailinfo.getDataItemArray("otherCourse");
				if (teacherOtherCourseArray != null && teacherOtherCourseArray.size() > 0) {
					mTeacherOtherCourseLayout.setVisibility(View.VISIBLE);
					teacherOtherCourseResult.append(teacherOtherCourseArray);
					mTeacherOtherCourseListView.setupData(teacherOtherCourseResult);
				}else {
					mTeacherOtherCourseLayout.setVisibility(View.GONE);
				}
				
				// The comment list is given the whole result: its items are the comments, while
				// detailinfo holds the course itself.
				if (result.getItemsCount() > 0) {
					mUserEvaLayout.setVisibility(View.VISIBLE);
					mUserEvaListView.setVisibility(View.VISIBLE);
					mUserEvaListView.setupData(result);
				}else {
					mUserEvaLayout.setVisibility(View.GONE);
				}
				
				mPageContent.setVisibility(View.VISIBLE);
				mLoadingTextView.hide();
			}else {
				// On failure the content is hidden and the server message is shown; tapping the
				// error runs the fetch again.
				mPageContent.setVisibility(View.GONE);
				mLoadingTextView.setVisibility(View.VISIBLE);
				mLoadingTextView.showErrorText(result.message);
			}
		}
	}
	
	/**
	 * Sends one praise for the id read from mCourseInfo when the badge was tapped.
	 */
	private class ClickPraiseTask extends SilentTask {
		private String mId;
		public ClickPraiseTask(String id) {
			mId = id;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiCourse.clickCoursePraise(mId);
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
			if (!result.hasError) {
				if (mOnClickOrPraiseDoneListener != null) {
					mOnClickOrPraiseDoneListener.Done(true,false,false,false,false,null,null);
				}
				mCourseInfo.setBool("praiseStatus", true);
				// A zero count in the response keeps the stored count: with 4 stored and 0
				// returned, the badge shows 4 with a red heart, and with 0 stored and 0 returned
				// it stays the plain large heart.
				if (result.detailinfo.getInt("praiseCount") !=0) {
					mCourseInfo.setInt("praiseCount", result.detailinfo.getInt("praiseCount"));
				}
				
				setPraiseStatus(mCourseInfo.getInt("praiseCount"), mCourseInfo.getBool("praiseStatus"));
			}else {
				// A failure only shows a tip; praiseStatus stays false, so the user can tap again.
				Tips.showTips(result.message);
			}
			
		}
	}
	//每3.5秒切换一个图
	private void autoMoveToNextPage(){
		// Cancels the previous task and timer before creating new ones, so only the newest timer
		// from this method posts page moves.
		if (mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
			mTimer.cancel();
		}
		// A daemon timer, so it does not keep the process alive; it is stopped when the next
		// page change replaces it or the view is detached.
		mTimer = new Timer(true);
		mTimerTask = new MyTimerTask();
		// The first move comes after 3500 ms, then one every 3500 ms until cancelled.
		mTimer.schedule(mTimerTask, 3500, 3500);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts paging on re-attach only if a timer was created earlier, that is, after at
		// least one reported page change.
		if (mTimer != null) {
			autoMoveToNextPage();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		if (mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
			mTimer.cancel();
		}
		// Drops any page-move message the timer has already queued, so none runs after the view is
		// detached.
		myHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	/**
	 * Runs on the timer's own thread, so it only posts message 1; the handler ignores the message
	 * code and always moves to the next page.
	 */
	public class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			myHandler.sendEmptyMessage(1);
		}
	}
}
