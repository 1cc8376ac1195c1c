/*
 * Lists the chat conversations for one class and opens a chat when a row is tapped. The product
 * name decides the title and the right button: the teacher app offers chats with parents plus a
 * mass-send screen, and other builds offer chats with teachers plus the add-teacher screen. The
 * list loads through a DataLoader that calls ApiSns.getChatGroupsMsg with the classId from the
 * launching intent. The list is reloaded on every onResume.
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
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSns;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.util.LocalSchemeActivityUtil;

public class ClassCircleChatObjectsActivity extends KwbBaseActivity{
	private DataListView mListview;
	private String mClassId;
	private static boolean mNeedRefresh = false;
	
	/**
	 * classId is stored in the extras under the key that onInitParams reads back.
	 */
	public static void show(Activity act,String classId){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(act, ClassCircleChatObjectsActivity.class);
		act.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mClassId = bundle.getString("classId");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.class_circle_chat_objects_activity);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		if("appteacher".equals(LocalSettings.getProductName())){
			mTopTitleView.setTitle("对话家长");
			mTopTitleView.setRightButtonText("群发");
			mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ClassCircleMassActivity.show(ClassCircleChatObjectsActivity.this, mClassId);
				}
			});
		}else{
			mTopTitleView.setTitle("对话老师");
			mTopTitleView.setRightButtonText("添加");
			mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ClassCircleAddTeacherActivity.show(ClassCircleChatObjectsActivity.this);
				}
			});
		}
		
		mListview = (DataListView) findViewById(R.id.list_view);
		mListview.setDataCellClass(ClassCircleChatCell.class);
		mListview.setSelector(new ColorDrawable(0));
		mListview.setScrollEnable(true);
		mListview.setDataLoader(new DataLoader(){
			// offset and pageSize are ignored, so every call fetches the class's full group list.
			public DataResult fetchData(DataAdapter adapter, int offset, int pageSize) {
				DataResult dataResult = ApiSns.getChatGroupsMsg(mClassId);
				// Works on a copy of the result and aligns its nickName and name keys; the click
				// handler below needs a non-empty nickName.
				dataResult = dataResult.makeCopy().syncItemsDataFromKey("nickName", "name");
				return dataResult;
			}
		}, true);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DataItem item = mListview.getDataItem(position);
				// Rows that lack an id or a nickName do nothing. The chat activity class is looked
				// up from LocalSchemeActivityUtil only when no screen has set it yet.
				if(!TextUtils.isEmpty(item.getString("id"))&&!TextUtils.isEmpty(item.getString("nickName"))){
					if (UserLoginRegisterEvents.ChatActivityClass == null) {
						UserLoginRegisterEvents.ChatActivityClass = LocalSchemeActivityUtil.getChatActivity();
					}
					UserLoginRegisterEvents.showChatActivity(ClassCircleChatObjectsActivity.this, item.getString("id"), item.getString("nickName"), true);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time, so returning from the add-teacher or mass-send screen shows the
		// current conversations.
		mListview.refreshData();
	}
	
	public static void setPageNeedRefresh(){
		mNeedRefresh=true;
	}
}
