/*
 * Lets a user create a new class activity or edit an existing one, then sends it to the server.
 * The static starters put classId into the intent extras, plus an id and an isEdit flag when
 * editing; onInitParams reads them back, and setupViews then either fetches the existing activity
 * or shows the empty form at once. Place, the three times and the head count live in mFormData and
 * are shown through a DataListView that buildFormViewData refills after every change made in the
 * onItemClick popups. Title, body, the image list and the pin toggle live in views and fields, and
 * submit merges everything into one DataItem, validates it and runs either the edit task or the
 * release task.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.StrUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.FormPopupWindow;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.classcircle.util.EditActivityOrNewsActivityTask;
import com.zalvoria.libsv2.page.classcircle.view.ClassCircleIssueMutilPicView;
import com.zalvoria.libsv2.page.classcircle.view.ClassCircleIssueMutilPicView.onPicResultListener;
import com.zalvoria.libsv2.page.common.DayAndTimePickDialogUtil;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClassCircleNewOrEditActivity extends KwbBaseActivity implements OnClickListener,OnItemClickListener{

	/**
	 * Built at field initialisation with this activity as its host; its limits are set and its
	 * saved state restored in setupViews, and onSaveInstanceState saves it again.
	 */
	private final PhotoPicker mPhotoPicker = new PhotoPicker(this);
	private String mClassId;
	private LinearLayout mLinearLayoutAllView;
	private ImageView mTopImg;
	private EditText mEditTextTitle;
	private EditText mEditTextContent;
	private Button mPublish;
	private ClassCircleIssueMutilPicView mIssuePicView;
	/**
	 * Replaced, not filled, by the "pic" array of a fetched activity in getClassActivityInfo
	 * before being handed to the picture view.
	 */
	private DataItemArray mImagesData = new DataItemArray();
	/**
	 * Written only by the picture listener: the first entry of the latest picture list, or null
	 * once the list is empty; it is sent as the "img" field.
	 */
	private String mFristImageUrl;
	/**
	 * Comma-joined picture list from the picture listener, sent as "imgUrls"; it stays null until
	 * the listener has fired at least once.
	 */
	private String mPicPath;
	/**
	 * Holds the place, time and head-count values for the form rows; its key is this class's
	 * simple name, and its saved state goes through onSaveInstanceState and setupViews.
	 */
	private final FormData mFormData = new FormData(getClass().getSimpleName());
	/**
	 * Pin state, toggled by the to_top image and set from "rank" when editing; submit turns it
	 * into rank "1" or "0".
	 */
	private Boolean TO_TOP_FLAG = false;
	private DataListView mListView;
	private LinearLayout mLinearLayoutAllViews;
	private LoadingTextView mLoadingTextView;
	private String mId;
	/**
	 * False when started through the two-argument showEditActivity, because that overload never
	 * puts "isEdit" and getBoolean then yields false.
	 */
	private boolean mIsEdit;

	/**
	 * Starts the screen in create mode: only "classId" goes into the extras, so mId stays null and
	 * mIsEdit false.
	 */
	public static void showEditActivity(Activity activity,String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(activity,  ClassCircleNewOrEditActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Starts the screen with an activity id; isEdit decides in setupViews whether the existing
	 * activity is fetched before the form is shown.
	 */
	public static void showEditActivity(Activity activity,String classId,String id,boolean isEdit) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		bundle.putString("id", id);
		bundle.putBoolean("isEdit", isEdit);
		intent.putExtras(bundle);
		intent.setClass(activity,  ClassCircleNewOrEditActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Reads back the extras written by the showEditActivity overloads, using the same three keys.
	 */
	@Override
	protected void onInitParams(@NonNull Bundle savedInstanceState) {
		mClassId = savedInstanceState.getString("classId");
		mId = savedInstanceState.getString("id");
		mIsEdit = savedInstanceState.getBoolean("isEdit");
	}

	/**
	 * Saves form values and picker state so that setupViews can restore them after the activity is
	 * recreated.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		mFormData.onSaveInstanceState(outState);
		mPhotoPicker.onSaveInstanceState(outState);
	}

	/**
	 * Fills in the layout, the picker limits, the form list and the picture view, then either
	 * loads the activity to edit or reveals the form straight away.
	 */
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.classcircle_edit_activity);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
		topView.setTitle("班级活动");
		topView.getGoBackButton().setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		mLinearLayoutAllViews = (LinearLayout) findViewById(R.id.linearlayout_all_views);
		mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingTextView.setOnErrorClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			//用来点击加载失败布局再次加载详情
				new getClassActivityInfo().execute();	
			}
		});
		// Picker limits: a picked image may be at most 2048 by 2048 and at least 300 by 150.
		mPhotoPicker.setMaxSize(2048, 2048);
		mPhotoPicker.setMinImageSize(300, 150);
	    mPhotoPicker.onRestoreInstanceState(savedInstanceState);
		// Binds the form keys before mFormData restores its saved state on the next line.
		initFormSettings();
	    mFormData.onRestoreInstanceState(savedInstanceState);
	    
	    //设置上传图片控件
	    mIssuePicView = (ClassCircleIssueMutilPicView) findViewById(R.id.class_circle_issue_pic_view);
	    //设置上传图片的最大值
	    mIssuePicView.setmAddImgMaxsize(15);
	    //接收图片结果
	    mIssuePicView.setmOnPicResultListener(new onPicResultListener() {
			// Keeps two derived values in step with the picture view. For a list of a and b,
			// toString gives "[a, b]"; stripping the brackets and spaces leaves "a,b" for
			// mPicPath, and mFristImageUrl becomes a.
			@Override
			public void returnPicResult(ArrayList picList) {
				//得到第一个图片的地址
				 mFristImageUrl = picList.isEmpty() ? null : picList.get(0).toString();
				 //得到上传图片的 集合
				 mPicPath = picList.toString().replace("[", "")
					        .replace("]", "")
					        .replace(" ", "");
			}
		});
	
		// The form list cannot scroll on its own and gets a transparent selector, so rows do not
		// highlight when tapped; onItemClick handles the taps.
		mListView = (DataListView) findViewById(R.id.list_view);
		mListView.setDataCellSelector(new FormCellSelector());
		mListView.setScrollEnable(false);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setupData(buildFormViewData());
		mListView.setOnItemClickListener(this);
		mPublish = (Button) findViewById(R.id.publish_button);
		mPublish.setOnClickListener(this);
		mTopImg = (ImageView) findViewById(R.id.to_top);
		mTopImg.setOnClickListener(this);
		mEditTextTitle = (EditText) findViewById(R.id.edittext_title);
		mEditTextContent = (EditText) findViewById(R.id.edittext_content);
		mLinearLayoutAllView = (LinearLayout) findViewById(R.id.linearlayout_activity_all);
		// In edit mode the form stays hidden behind mLoadingTextView until getClassActivityInfo
		// has filled it; if that load fails, the task finishes the activity.
		if (mIsEdit) {//如果是编辑,是要取值
			new getClassActivityInfo().execute();
		}else {//非编辑页面的话,直接展现并显示出来
			mListView.setupData(buildFormViewData());
			mLoadingTextView.setVisibility(View.GONE);
			mLinearLayoutAllViews.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers six form keys with mFormData; the second argument is 0 for each of them.
	 */
	private void initFormSettings() {
		mFormData.bindSaveKey("address",0);
		mFormData.bindSaveKey("startDateStr",0);
		mFormData.bindSaveKey("endDateStr",0);
		mFormData.bindSaveKey("enrollEndDateStr",0);
		mFormData.bindSaveKey("headCount",0);
		mFormData.bindSaveKey("rang", 0);
	}

	/**
	 * Builds the five form rows from the current mFormData values, so calling it again after any
	 * change redraws the list with the new values. onItemClick compares each row's ID() with the
	 * title resource ids used here, so changing a title resource here also means changing its
	 * branch there.
	 */
	private DataResult buildFormViewData() {
		DataResult result = new DataResult();

		FormItemUtil.with(mFormData).formKey("address")
		.hint("请选择活动地点").top10Dp(true).title(R.string.classcircle_edit_activity_place)
		.value(mFormData.getFormValue("address")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);

		FormItemUtil.with(mFormData).formKey("startDateStr")
		.hint("请选择活动开始时间").title(R.string.classcircle_edit_activity_start)
		.value(mFormData.getFormValue("startDateStr")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);

		FormItemUtil.with(mFormData).formKey("endDateStr")
		.hint("请选择活动结束时间").title(R.string.classcircle_edit_activity_end)
		.value(mFormData.getFormValue("endDateStr")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);

		FormItemUtil.with(mFormData).formKey("enrollEndDateStr")
		.hint("请选择报名截止时间").title(R.string.classcircle_edit_activity_close)
		.value(mFormData.getFormValue("enrollEndDateStr")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);

		// The head-count row shows "0" as a hint only; until a value is entered the form value
		// stays empty, and submit reports that.
		FormItemUtil.with(mFormData).formKey("headCount").hint("0")
		.title(R.string.classcircle_edit_activity_people_count)
		.value(mFormData.getFormValue("headCount")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);

		return result;
	}

	/**
	 * Passes every activity result to the picture view, which handles the results of its own image
	 * requests.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mIssuePicView.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the publish button and the pin toggle; form rows go through onItemClick instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_button://发布按钮
          //调用发布方法
         submit();
			break;
		// Each tap flips TO_TOP_FLAG and swaps the icon so it shows the new state.
		case R.id.to_top://点击置顶开关
			if (TO_TOP_FLAG) {
				TO_TOP_FLAG = false;
				mTopImg.setImageResource(R.drawable.publish_choose_normal_bg);
			} else {
				TO_TOP_FLAG = true;
				mTopImg.setImageResource(R.drawable.publish_choose_selected_bg);
			}
			break;
		}
	}

	/**
	 * 发布活动方法
	 */
   private void submit() {
		// Edit mode sets every field explicitly, including identity fields for the user and the
		// activity id; create mode relies on mFormData.getPostItem for place, times and head
		// count.
		if (mIsEdit) {//如果是编辑,调用编辑接口
			DataItem postItem = mFormData.getPostItem();
			String path = mPicPath;
			postItem.setString("imgUrls", path);
			postItem.setString("userToken", UserInfo.getUserToken());
			postItem.setString("userId", UserInfo.getUserId());
			postItem.setString("id", mId);
			postItem.setString("classId", mClassId);
			postItem.setString("img", mFristImageUrl);
			postItem.setString("headCount", mFormData.getFormValue("headCount"));
            postItem.setString("title", mEditTextTitle.getText().toString());
            postItem.setString("messageContent", mEditTextContent.getText().toString());
			
			// Each time is passed through getCalendarByInintData, so an unset time has already
			// become the current minute, in the form "yyyy-MM-dd HH:mm", before the checks below
			// run.
			String startTime = mFormData.getFormValue("startDateStr");
			startTime = getCalendarByInintData(startTime);
			postItem.setString("startDateStr", startTime);     
			
			String endTime = mFormData.getFormValue("endDateStr");
			endTime = getCalendarByInintData(endTime);
			postItem.setString("endDateStr",endTime);     
			
			String enrollTime = mFormData.getFormValue("enrollEndDateStr");
			enrollTime = getCalendarByInintData(enrollTime);
			postItem.setString("enrollEndDateStr",enrollTime);     
			
			postItem.setString("address",mFormData.getFormValue("address"));     
			postItem.setInt("type",2);   
			// Form field "rank" is "1" when pinned and "0" otherwise.
			postItem.setString("rank", TO_TOP_FLAG ? "1":"0");
			
			// Checks run in a fixed order and only the first failure shows a tip. When every field
			// is filled, ActivityTimeIsTrue shows its own tip and returns true for bad times, so
			// that branch needs no body, and only a false result lets the task start.
			if (TextUtils.isEmpty(postItem.getString("messageContent"))
					&& TextUtils.isEmpty(postItem.getString("imgUrls"))) {
				Tips.showTips("请输入正文或者添加图片");
			} else if (TextUtils.isEmpty(postItem.getString("title"))) {
				Tips.showTips("请输入活动标题");
			} else if (TextUtils.isEmpty(postItem.getString("address"))) {
				Tips.showTips("请输入活动地点");
			} else if (TextUtils.isEmpty(postItem.getString("startDateStr"))) {
				Tips.showTips("请选择活动开始时间");
			} else if (TextUtils.isEmpty(postItem.getString("endDateStr"))) {
				Tips.showTips("请选择活动结束时间");
			} else if (TextUtils.isEmpty(postItem.getString("enrollEndDateStr"))) {
				Tips.showTips("请选择活动截止时间");
			} else if (TextUtils.isEmpty(postItem.getString("headCount"))) {
				Tips.showTips("请输入活动人数");
			}else if(ActivityTimeIsTrue(postItem.getString("startDateStr"),postItem.getString("endDateStr"),postItem.getString("enrollEndDateStr"))){

			} else {
				// On success this refreshes the management list's data flag and closes the screen;
				// on failure it shows the server message and the form stays open.
				new EditActivityOrNewsActivityTask(postItem, new TaskCallBack() {
					@Override
					public void onTaskFinished(DataResult result) {
						if (result.hasError) {
							Tips.showTips(result.message);
						} else {
							//通知Manage界面更新数据
							ClassCircleActivitiesManageListActivity.setDataNeedRefresh();
							//提交成功返回上个界面
							finish();
						}
					}
				}).execute();
			}
		}else {//不是编辑,调用发布接口
		    // Hides the keyboard before validation, so any tip shown below is not covered by it.
		    hideSoftInput(this);//隐藏输入法

			// Place, the three times and the head count come straight from mFormData here and are
			// not reformatted, unlike in the edit branch.
			DataItem postItem = mFormData.getPostItem();
			String path = mPicPath;
			postItem.setString("imgUrls", path);
			postItem.setString("title", mEditTextTitle.getText().toString());
			postItem.setString("messageContent", mEditTextContent.getText().toString());
			postItem.setInt("type",2);   
			postItem.setString("rank", TO_TOP_FLAG ? "1":"0");
			postItem.setString("classId",mClassId);
			postItem.setString("img", mFristImageUrl);

			// Same validation order as the edit branch, ending with the time-order check in
			// ActivityTimeIsTrue.
			if (TextUtils.isEmpty(postItem.getString("messageContent"))
					&& TextUtils.isEmpty(postItem.getString("imgUrls"))) {
				Tips.showTips("请输入正文或添加图片");
			} else if (TextUtils.isEmpty(postItem.getString("title"))) {
				Tips.showTips("请输入活动标题");
			} else if (TextUtils.isEmpty(postItem.getString("address"))) {
				Tips.showTips("请输入活动地点");
			} else if (TextUtils.isEmpty(postItem.getString("startDateStr"))) {
				Tips.showTips("请选择活动开始时间");
			} else if (TextUtils.isEmpty(postItem.getString("endDateStr"))) {
				Tips.showTips("请选择活动结束时间");
			} else if (TextUtils.isEmpty(postItem.getString("enrollEndDateStr"))) {
				Tips.showTips("请选择活动截止时间");
			} else if (TextUtils.isEmpty(postItem.getString("headCount"))) {
				Tips.showTips("请输入活动人数");
			}else if(ActivityTimeIsTrue(postItem.getString("startDateStr"),postItem.getString("endDateStr"),postItem.getString("enrollEndDateStr"))){

			}  else {
				
				// The release task forwards only successful results to this callback, which shows
				// the server's message before refreshing the list flag and closing.
				new ReleaseClassCircleActivityTask(postItem, new TaskCallBack() {
					@Override
					public void onTaskFinished(DataResult result) {
						if (result.hasError) {
							Tips.showTips(result.message);
						} else {
							//成功后返回的的message字段提示信息
						      Tips.showTips(result.message);
						      //通知Manage界面更新数据
						      ClassCircleActivitiesManageListActivity.setDataNeedRefresh();
						      //提交成功返回上个界面
							  finish();
						}
					}
				}).execute();
			
			}
		}
	}
   /***
    * 活动发布接口
    */
	private class ReleaseClassCircleActivityTask extends ProgressTipsTask {
		/**
		 * Holds the form DataItem built by submit; doInBackground posts it to
		 * ApiClassGroup.saveClassGroupActivity.
		 */
		private DataItem mPostItem;
		private TaskCallBack mCallback = null;

		public ReleaseClassCircleActivityTask(DataItem postItem, TaskCallBack callBack){
			mPostItem = postItem;
			mCallback = callBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
        
		@Override
		protected DataResult doInBackground(String... values) {
			return ApiClassGroup.saveClassGroupActivity(mPostItem);
		}

		/**
		 * Shows the error message itself on failure and calls the callback only on success, so the
		 * callback sees only successful results.
		 */
		@Override
		protected void onTaskFinished(DataResult result) {
			if (!result.hasError){
		              mCallback.onTaskFinished(result);
			}else {
				Tips.showTips(result.message);
			}
		}
	}
	
	/**
	 * Posts to the UI thread, then hides the keyboard using the decor view's window token of this
	 * activity's window; if no input method service is found, it does nothing.
	 */
	public void hideSoftInput(Activity mActivity) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		});
	}
	
	/**
	 * 选择时间和地址的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks up the tapped row and dispatches on its ID(), which is matched against the title
		// resource ids from buildFormViewData.
		DataItem item = mListView.getDataItem(position);
		int itemID = FormItemUtil.with(item).ID(); 
		// The place popup starts with the current address; OK stores the text, rebuilds the list
		// to show it and closes the popup, while Cancel only closes it.
		if (itemID == R.string.classcircle_edit_activity_place) {//选择地点,弹出框
			final FormPopupWindow popupPlace = new FormPopupWindow();
			popupPlace.inputText(mFormData.getFormValue("address"))
			.inputHintText("请输入本次活动地点")
			.title("本次活动地点")
			.ok("确定")
			.cancel("取消")
			.onOK(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mFormData.setString("address", popupPlace.inputText());
					mListView.setupData(buildFormViewData());
					popupPlace. dismiss(); 
				}
			}).onCancel(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupPlace. dismiss(); 
				}
			}).showInView(mLinearLayoutAllView);
		}else if(itemID == R.string.classcircle_edit_activity_start){//选择开始时间,弹出框
			// When a start time is already set, the picker is built with 3 and that value;
			// otherwise the shorter constructor is used. Either way the callback stores the picked
			// string and rebuilds the list.
			if (!TextUtils.isEmpty(mFormData.getFormValue("startDateStr"))) {//区分编辑和新建的弹出效果
				DayAndTimePickDialogUtil dayAndTimePickDialogUtilStart = new DayAndTimePickDialogUtil(this,
						3, mFormData.getFormValue("startDateStr") ,
						new DayAndTimePickDialogUtil.GetDateTime(){
					@Override
					public void getStingTime(String strDate) {
						mFormData.setString("startDateStr", strDate);
						mListView.setupData(buildFormViewData());
					}                              
				});	
				dayAndTimePickDialogUtilStart.showPopup(mLinearLayoutAllView);
			}else {
				DayAndTimePickDialogUtil dayAndTimePickDialogUtilStart = new DayAndTimePickDialogUtil(this,
						new DayAndTimePickDialogUtil.GetDateTime(){
					@Override
					public void getStingTime(String strDate) {
						mFormData.setString("startDateStr", strDate);
						mListView.setupData(buildFormViewData());
					}                              
				});	
				dayAndTimePickDialogUtilStart.showPopup(mLinearLayoutAllView);
			}

           }else if (itemID == R.string.classcircle_edit_activity_end) {//选择结束时间,弹出框
        	   // Same pattern as the start time, for "endDateStr".
        	   if (!TextUtils.isEmpty(mFormData.getFormValue("endDateStr"))) {//区分编辑和新建的弹出效果
       			DayAndTimePickDialogUtil dayAndTimePickDialogUtilStart = new DayAndTimePickDialogUtil(this,
       					3, mFormData.getFormValue("endDateStr") ,
       					new DayAndTimePickDialogUtil.GetDateTime(){
       				@Override
       				public void getStingTime(String strDate) {
       					mFormData.setString("endDateStr", strDate);
       					mListView.setupData(buildFormViewData());
       				}                              
       			});	
       			dayAndTimePickDialogUtilStart.showPopup(mLinearLayoutAllView);
       			}else {
       			DayAndTimePickDialogUtil dayAndTimePickDialogUtilEnd = new DayAndTimePickDialogUtil(this,
       					new DayAndTimePickDialogUtil.GetDateTime(){
       				@Override
       				public void getStingTime(String strDate) {
       					mFormData.setString("endDateStr", strDate);
       					mListView.setupData(buildFormViewData());
       				}                              
       			});	
       			dayAndTimePickDialogUtilEnd.showPopup(mLinearLayoutAllView);
       			}

	      }else if (itemID == R.string.classcircle_edit_activity_close) {//选择报名截止时间,弹出框
	    	  // Same pattern again, for the enrollment deadline "enrollEndDateStr".
	    	  if (!TextUtils.isEmpty(mFormData.getFormValue("enrollEndDateStr"))) {//区分编辑和新建的弹出效果
		   			DayAndTimePickDialogUtil dayAndTimePickDialogUtilStart = new DayAndTimePickDialogUtil(this,
		   					3, mFormData.getFormValue("enrollEndDateStr") ,
		   					new DayAndTimePickDialogUtil.GetDateTime(){
		   				@Override
		   				public void getStingTime(String strDate) {
		   					mFormData.setString("enrollEndDateStr", strDate);
		   					mListView.setupData(buildFormViewData());
		   				}                              
		   			});	
		   			dayAndTimePickDialogUtilStart.showPopup(mLinearLayoutAllView);
		   			}else {
		   			DayAndTimePickDialogUtil dayAndTimePickDialogUtilClose = new DayAndTimePickDialogUtil(this,
		   					new DayAndTimePickDialogUtil.GetDateTime(){
		   				@Override
		   				public void getStingTime(String strDate) {
		   					mFormData.setString("enrollEndDateStr", strDate);
		   					mListView.setupData(buildFormViewData());
		   				}                              
		   			});	
		   			dayAndTimePickDialogUtilClose.showPopup(mLinearLayoutAllView);
	                }
	
           }else if (itemID == R.string.classcircle_edit_activity_people_count) {//选择活动人数,弹出框
		   final FormPopupWindow popupCount = new FormPopupWindow();
		   // Limits input to digits, so the stored head count is a digit string or empty.
		   popupCount.setEditTextNumber();//设置限制,只能输入数字
		   popupCount.inputText(mFormData.getFormValue("headCount"))
				.inputHintText("请输入本次活动人数")
				.title("本次活动人数")
				.ok("确定")
				.cancel("取消")
				.onOK(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mFormData.setString("headCount", popupCount.inputText());
						mListView.setupData(buildFormViewData());
						popupCount. dismiss(); 
					}
				}).onCancel(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupCount. dismiss(); 
					}
				}).showInView(mLinearLayoutAllView);
		}

	}
	/***
	 * 获取活动详情,用于编辑
	 */
   private class getClassActivityInfo extends SilentTask{

		/**
		 * Fetches the activity for mId off the UI thread; it runs from setupViews in edit mode and
		 * again each time the load-error view is tapped.
		 */
		@Override
		protected DataResult doInBackground(String... values) {
			return ApiClassGroup.getClassActivityInfo(mId);
		}
		@Override
		protected void onTaskFinished(DataResult result) {
			// A failed load shows the message and closes the screen, since there is no data to
			// edit.
			if (result.hasError) {
				Tips.showTips(result.message);
				finish();
			}else {
				  // When detailinfo is null, nothing is filled and the loading view stays visible.
				  DataItem dataItem = result.detailinfo;
				  if (dataItem != null) {
					mEditTextTitle.setText(dataItem.getString("title"));
					mEditTextContent.setText(dataItem.getString("messageContent"));
					// Form field "rank" 0 means not pinned; any other value sets the pin flag and
					// shows open_icon.
					if (dataItem.getInt("rank") == 0) {
						mTopImg.setImageDrawable(getResources().getDrawable(R.drawable.close_icon));
						TO_TOP_FLAG = false;
					}else{
						mTopImg.setImageDrawable(getResources().getDrawable(R.drawable.open_icon));
						TO_TOP_FLAG = true;
					}
					
					// Pictures are passed on only when the server sent at least one. Each item is
					// marked with mIsEdit true before it reaches the picture view.
					DataItemArray dataItemArrayPics = dataItem.getDataItemArray("pic");
					if (dataItemArrayPics != null && dataItemArrayPics.size() >0 ) {//判断图片地址是否为空,如果为空,就不添加图片
						mImagesData.clear();
						mImagesData = dataItemArrayPics;//图片地址
						DataResult dataResult = new DataResult();
						dataResult.append(mImagesData);
						dataResult.setAllItemsToBooleanValue("mIsEdit", true);
						mIssuePicView.setImage(dataResult, true);
					}

					
					// Server times are normalised to "yyyy-MM-dd HH:mm" before they are stored; a
					// missing time becomes the current minute.
					String startDateStr = getCalendarByInintData(dataItem.getString("startDateStr"));
					mFormData.setString("startDateStr", startDateStr);
					String endDateStr = getCalendarByInintData(dataItem.getString("endDateStr"));	
					mFormData.setString("endDateStr", endDateStr);
					String enrollEndDateStr = getCalendarByInintData(dataItem.getString("enrollEndDateStr"));
					mFormData.setString("enrollEndDateStr", enrollEndDateStr);
					mFormData.setString("headCount", dataItem.getString("headCount"));
					mFormData.setString("address", dataItem.getString("address"));
			    
					//重新赋值已经编辑好的时间,地点,报名截止时间,报名人数
					mListView.setupData(buildFormViewData());
					//显示主视图界面,隐藏加载布局
					mLoadingTextView.setVisibility(View.GONE);
					mLinearLayoutAllViews.setVisibility(View.VISIBLE);
					
				}
			}
		}
	}
    /***
     * 格式化时间
     */
   private String getCalendarByInintData(String initDateTime) {
        // An empty or null input means "now"; any other text is parsed by StrUtil.toDate.
        Date date = null;
        if (TextUtils.isEmpty(initDateTime)) date = new Date();
        else  date = StrUtil.toDate(initDateTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		
		//初始化当前月份，月份计算得到的值范围是（0~11）
		int month = calendar.get(Calendar.MONTH) + 1;
		// Zero-pads every part, so a Calendar.MONTH value of 0 turns into month 1 and prints as
		// "01", and minute 7 prints as "07". Locale.US keeps the digits ASCII whatever the device
		// locale.
		String dateStr = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", calendar.get(Calendar.YEAR),
				month, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
		return dateStr;
	}
   /***
	 * 解析时间,为空时取当前时间
	 */
  private Date getDate(String initDateTime) {
       // Same parsing rule as getCalendarByInintData, but returns the Date without formatting;
       // ActivityTimeIsTrue uses it for its comparisons.
       Date date = null;
       if (TextUtils.isEmpty(initDateTime)) date = new Date();
       else  date = StrUtil.toDate(initDateTime);
		return date;
	}
    /***
     * 判断活动时间是否有误,有误时提示并返回true
     */
   private boolean ActivityTimeIsTrue(String startTime,String endTime,String enrollTime) {
	   // Empty inputs become the current time through getDate, so an unset time passes the first
	   // check.
	   Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	   Date startDate = getDate(startTime);
	   Date endDate = getDate(endTime);
	   Date enrollDate = getDate(enrollTime);
	   
	      // There is a grace period of 60 * 1000 * 5 = 300000 ms. A start 4 minutes in the past
	      // gives 240000, which passes; a start 6 minutes in the past gives 360000, which fails.
	      if((curDate.getTime() - startDate.getTime()) > (60 * 1000 * 5)){//开始时间不能早于当前时间五分钟以上
	    	  Tips.showTips(this,"活动开始时间不能早于今天!");
	    	  return true;
	    	  
	      }else if(startDate.getTime() > endDate.getTime()){//限制开始时间不能大于结束时间
	    	  // The check is strict, so a start equal to the end is accepted.
	    	  Tips.showTips(this,"活动开始时间不能晚于活动结束时间!");
	    	  return true;

	      }else if(enrollDate.getTime() > startDate.getTime()){//限制报名截止时间不能晚于活动开始时间
	    	  // An enrollment deadline equal to the start time is accepted; only a deadline later
	    	  // than the start fails.
	    	  Tips.showTips(this,"活动报名截止时间不能晚于活动开始时间!");
	    	  return true;

	      }else {
	    	  return false;
	      }
	}
}
