/*
 * Lets the user pick one teacher from a list and start a chat with them. getTeacherList loads the
 * teachers, clears every isChecked flag and hands the result to the list. Tapping a row toggles a
 * single-selection mark in the shared mDataResult and redraws the list. The title bar's right
 * button then runs CreateChatTask for the marked teacher, which on success opens the chat screen,
 * flags the chat-objects page and closes this one. A static flag lets other screens request a
 * reload on the next resume.
 */
package com.zalvoria.libsv2.page.classcircle.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.page.classcircle.chat.cell.ClassCircleAddTeacherListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;

public class ClassCircleAddTeacherActivity extends KwbBaseActivity{
	private DataListView mTeacherList = null;
	private DataResult mDataResult;
	/**
	 * Static so other screens can set it through setDataNeedRefresh without an instance; onResume
	 * reads it and clears it.
	 */
	private static boolean mDataNeedRefresh = false;
	/**
	 * Last tapped row; a chat is created only while this item is still marked isChecked.
	 */
	private DataItem mDataItemTeacher = new DataItem();
	
	public static void show(Activity act){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(act, ClassCircleAddTeacherActivity.class);
		act.startActivity(intent);
	}
	
	public void onResume(){
		super.onResume();
		// Cleared before refreshing so that one request causes only one reload.
		if(mDataNeedRefresh){
			mDataNeedRefresh = false;
			mTeacherList.refreshData();
		}
	}
	
	@Override
    protected void setContentLayout() {
        setContentView(R.layout.class_circle_add_teacher_activity);
    }
	
	@Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		mTopTitleView.setTitle(R.string.class_circle_add_teacher_activity);
		mTopTitleView.setRightButtonText(R.string.class_circle_add_teacher_activity_title_right_text);
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A tip is shown unless the remembered item is currently checked. Tapping a
				// checked row again unchecks it but keeps it remembered, and that case lands in
				// the last branch.
				if(mDataItemTeacher==null){
					Tips.showTips("您还没有选取老师");
				}else if(mDataItemTeacher.getBool("isChecked")){
					new CreateChatTask(mDataItemTeacher.getString("userId")).execute();
				}else{
					Tips.showTips("您还没有选取老师");
				}
			}
		});
		
		mTeacherList = (DataListView) findViewById(R.id.teacherList_dataListView); 
		mTeacherList.setDataCellClass(ClassCircleAddTeacherListCell.class);
		mTeacherList.setKeepDataWhenOnRefresh(false);
		mTeacherList.setSelector(new ColorDrawable(0));
		
		mTeacherList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single selection: every flag is cleared first, then the tapped row is set only
				// if it was not already checked. Example: with A checked, tapping B leaves only B
				// checked, and tapping A leaves no row checked.
				DataItem temp = mDataResult.getItem(position);
				if(temp.getBool("isChecked")){
					mDataResult.setAllItemsToBooleanValue("isChecked", false);
					mDataItemTeacher = temp;
				}else{
					mDataResult.setAllItemsToBooleanValue("isChecked", false);
					temp.setBool("isChecked", true);
					mDataItemTeacher = temp;
				}
				// Re-binds the modified result so the cells show the new marks.
				mTeacherList.setupData(mDataResult);
			}
		});
		new getTeacherList().execute();
	}
	
	public static void setDataNeedRefresh(){
		mDataNeedRefresh = true;
	}
	
	private class getTeacherList extends ProgressTipsTask{
		@Override
		protected DataResult doInBackground(String... params) {	
			return ApiLeave.getTeacherList();
		}
		
		@Override
		protected void onTaskFinished(DataResult dataResult) {
			// On error nothing is stored and the list is not given any data.
			if(!dataResult.hasError){
				mDataResult = dataResult;
				// Reset so that no teacher starts out selected.
				mDataResult.setAllItemsToBooleanValue("isChecked", false);
				mTeacherList.setupData(mDataResult);
			}
		}		
	}
	
	private class CreateChatTask extends SilentTask{
		private String mFriendId;
		public CreateChatTask(String friendId){
			mFriendId = friendId;
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiGroup.createGroup(mFriendId);
		}

		@Override
		protected void onTaskFinished(DataResult dataResult) {
			// A success without a non-empty group id does nothing and the screen stays open; an
			// error shows the server message instead.
			if(!dataResult.hasError){
				if(dataResult.detailinfo!=null && !TextUtils.isEmpty(dataResult.detailinfo.getString("id"))){
					UserLoginRegisterEvents.showChatActivity(ClassCircleAddTeacherActivity.this, dataResult.detailinfo.getString("id"), dataResult.detailinfo.getString("name"), true);
					// Sets the chat-objects screen's static refresh flag before this screen
					// finishes.
					ClassCircleChatObjectsActivity.setPageNeedRefresh();
					finish();
				}
			}else{
				Tips.showAlert(dataResult.message);
			}
		}
	}
	
}
