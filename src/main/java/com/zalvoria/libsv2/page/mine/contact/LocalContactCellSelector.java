/*
 * Renders a letter-sectioned list of phone contacts, each with a name-and-phone label and a status
 * button. Status 1 and status 2 show disabled grey labels, and any other value shows an enabled
 * green add button. Tapping that button sends a friend request through AddFriendTask, which on
 * success switches the row to status 2 in both the data item and the view.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

public class LocalContactCellSelector extends DataCellSelector {
	
	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[] {
				CreateGroupTitleCell.class, LocalContactDataCell.class
		};
	}
	
	/**
	 * Items with is_letter_section true become headers; every other item is a contact row.
	 */
	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		return adapter.getDataItem(position).getBool("is_letter_section") ? CreateGroupTitleCell.class
				: LocalContactDataCell.class;
	}
	
	private class LocalContactDataCell extends DataCell {

		protected TextView mName;
		protected TextView mStatus;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.local_contact_list_item;
		}
		
		@Override
		public void bindView() {
			mName = (TextView) findViewById(R.id.item_name);
			mStatus = (TextView) findViewById(R.id.item_status);
			// The listener reads mDetail at click time, so it acts on whichever contact is bound
			// to the row at that moment.
			mStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AddFriendTask(mDetail.getString("phoneNumber"), mDetail.getString("contactName"), null).execute();
				}
			});
		}
		
		@Override
		public void bindData() {
			// The label is contactName, a colon, then phoneNumber.
			mName.setText(mDetail.getString("contactName") + ":" + mDetail.getString("phoneNumber"));
			// Status 1 shows the added label and status 2 the awaiting-verification label, both
			// disabled on a transparent background; any other value shows the enabled add button.
			if (mDetail.getInt("status") == 1) {
				mStatus.setText("已添加");
				mStatus.setEnabled(false);
				mStatus.setBackgroundResource(R.color.transparent);
				mStatus.setTextColor(AppMain.getApp().getResources().getColor(R.color.grey));
			} else if (mDetail.getInt("status") == 2) {
				mStatus.setText("等待验证");
				mStatus.setEnabled(false);
				mStatus.setBackgroundResource(R.color.transparent);
				mStatus.setTextColor(AppMain.getApp().getResources().getColor(R.color.grey));
			} else {
				mStatus.setText("添加");
				mStatus.setEnabled(true);
				mStatus.setBackgroundResource(R.drawable.libsv2_corner_bg_green);
				mStatus.setTextColor(AppMain.getApp().getResources().getColor(R.color.white));
			}
		}
		
		/**
		 * Sends a friend request for one contact with a progress indicator; the click handler
		 * always passes a null objectId.
		 */
		private class AddFriendTask extends ProgressTipsTask {

			private String mPhoneNum;
			private String mNickName;
			private String mObjectId;

			public AddFriendTask(String phone, String nickName,
					String objectId) {
				mPhoneNum = phone;
				mNickName = nickName;
				mObjectId = objectId;
			}

			/**
			 * The phone number goes through FileUtils.deleteSpecialCharForPhone before the
			 * request.
			 */
			@Override
			protected DataResult doInBackground(String... params) {
				return ApiGroup.addFriend(
						mNickName, 
						FileUtils.deleteSpecialCharForPhone(mPhoneNum),
						mObjectId);
			}

			/**
			 * The server message is shown in every case. On success the item's status becomes 2,
			 * so a later rebind keeps the awaiting label, and the view changes at once to match
			 * the status 2 branch of bindData, which disables further taps.
			 */
			@Override
			protected void onTaskFinished(DataResult dataResult) {
				Tips.showTips(dataResult.message);
				if (!dataResult.hasError) {
					mDetail.setInt("status", 2);
					mStatus.setText("等待验证");
					mStatus.setEnabled(false);
					mStatus.setBackgroundResource(R.color.transparent);
					mStatus.setTextColor(AppMain.getApp().getResources().getColor(R.color.grey));
				}
			}
		}
	}
	
	/**
	 * The same header cell as in CreateGroupCellSelector, showing the sort_letter of a section
	 * item.
	 */
	private class CreateGroupTitleCell extends DataCell {
		private TextView mTitle;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.create_group_title_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
		}

		@Override
		public void bindData() {
			this.mTitle.setText(mDetail.getString("sort_letter"));
		}
	}
}
