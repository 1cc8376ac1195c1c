/*
 * Shows the device's local contacts in a list sorted by the pinyin of each contact's name, with a
 * letter side bar whose popup shows the touched letter. setupViews builds the title bar, side bar
 * and list, then installs a loader. Its fetchOriginalData reads the friend list from the API and
 * the local contacts, strips each contact's number, and marks the contact status "1" when the
 * number equals some friend's phone and "3" otherwise. The side bar is tied to the list only after
 * the loader is set. The contacts helper made during loading is exposed through
 * getLocalContactsListInstance.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.pinyin.PinYinDataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinPopupWindow;
import com.zalvoria.libsv1.list.pinyin.PinYinSideBar;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.contact.LocalContactCellSelector;
import com.zalvoria.libsv2.util.GetLocalContactsList;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

public class MineLocalContactsActivity extends KwbBaseActivity{
	private DataResult mContactsResult;
	private PinYinDataListView mContactsListView;
	private PinYinSideBar mPinYinSideBar;
	private GetLocalContactsList mGetLocalContactsList; 
	
	public static void showMineLocalContactsActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MineLocalContactsActivity.class);
		activity.startActivity(intent);
		
	}
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		
	}
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mine_local_contact_activity);
		TopTitleView topView = (TopTitleView)findViewById(R.id.top_title_view);
		topView.setTitle("我的联系人");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});

		// >>用来显示字母的popup window
		mPinYinSideBar = (PinYinSideBar) findViewById(R.id.list_sidebar);
		mPinYinSideBar.setPopupWindow(PinYinPopupWindow.with(this)
				.setParentView(findViewById(R.id.main_layout)));

			mPinYinSideBar.setVisibility(View.VISIBLE);
		

		mContactsListView = (PinYinDataListView)findViewById(R.id.mine_contact_listview);
		mContactsListView.setDataCellSelector(new LocalContactCellSelector());
		mContactsListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// >>按联系人姓名排序
		mContactsListView.setDataLoader(new PinYinSortDataLoader("contactName") {
			
			@Override
			public DataResult fetchOriginalData(DataAdapter adapter, int pageAt, int pageSize) {
				// A new helper is built on every load, so getLocalContactsListInstance returns the
				// one from the latest load, and null before the first load.
				mGetLocalContactsList = new GetLocalContactsList(MineLocalContactsActivity.this);
				DataResult mFriendResult = ApiGroup.getFriendList();
				DataResult result = mGetLocalContactsList.getContacts();
				// When reading contacts fails, the result is returned untouched. pageAt and
				// pageSize are not used, so each call yields every contact.
				if (!result.hasError) 
					for (int i = 0; i < result.getItemsCount(); i++) {
						DataItem item = result.getItem(i);
						// Every friend is visited for each contact and a status of "1" is never
						// overwritten, so a contact ends as "1" if its number equals any
						// friend's phone or an earlier pass set 1.
						for(int j = 0; j< mFriendResult.getItemsCount(); j++)
						{
							String phone = mFriendResult.getItem(j).getString("phone");
							String localNumber = item.getString("phoneNumber");
							localNumber = FileUtils.deleteSpecialCharForPhone(localNumber);
							// The number is written back in stripped form, so later comparisons
							// and the shown number use the same text. With zero friends this loop
							// body never runs, and neither the number nor the status is changed.
							item.setString("phoneNumber", localNumber);

							// An empty number on either side cannot match, so it counts as "3"
							// unless an earlier friend already matched.
							if (TextUtils.isEmpty(localNumber) || TextUtils.isEmpty(phone)) {
								if (item.getInt("status") != 1) {
									item.setString("status", "3");
								}
							} else 
							{
								if (item.getInt("status") == 1) {
								}
								else 
								{
									// Example: with friends whose phones are X and Y, a contact
									// numbered Y gets "3" on the first pass and "1" on the second.
									// A contact numbered X gets "1" on the first pass and keeps
									// it.
									if (localNumber.equals(phone)) {
										item.setString("status", "1");
									}
									else 
									{
										item.setString("status", "3");
									}
								}
							}
						}
					}
				return result;
			}
		}, true);
		// >>关联触摸条
		mPinYinSideBar.setListView(mContactsListView);
	}

	public GetLocalContactsList getLocalContactsListInstance()
	{
		return mGetLocalContactsList;
	}
}
