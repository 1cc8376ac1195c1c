/*
 * Friend profile screen, started with a friend id. It loads the friend's details through a list
 * loader and shows them as a header (avatar and nickname) above one editable remark row. Loading
 * puts the server fields into mFrinedInfo, which the remark editor, the chat button and the
 * family-group buttons all read. The three buttons stay hidden until a successful load triggers
 * refreshPageInfo. The remark save and the family add/remove each run as a progress task that
 * updates mFrinedInfo locally on success and flags the contacts page for refresh.
 */
package com.zalvoria.app_student.pages.mine.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.message.ChatAvtivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.form.FormPopupWindow;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class MineFriendInfoActivity extends KwbBaseActivity implements
		View.OnClickListener {

	private String mFriendId;
	private Button mAddFriendToFamily;
	private Button mDeleteFriendToFamily;
	private Button mGoToChat;
	/**
	 * Shared friend details: empty at first, filled by the loader, then changed in place by both
	 * tasks.
	 */
	private DataItem mFrinedInfo = new DataItem();
	private MineFrinendInfoListView mListview;

	/**
	 * The extra is stored under "friendId", the key onInitParams reads back.
	 */
	public static void showMineFriendInfoActivity(Activity context,
			String friedId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("friendId", friedId);
		intent.putExtras(bundle);
		intent.setClass(context, MineFriendInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle savedInstanceState) {
		// This id is used by every API call here and by the chat screen.
		this.mFriendId = savedInstanceState.getString("friendId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mine_friend_info_activity);
		TopTitleView topTitoleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitoleView.setTitle("好友资料");
		topTitoleView.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MineFriendInfoActivity.this.finish();
					}
				});
		this.mAddFriendToFamily = (Button) findViewById(R.id.add_to_family_group);
		this.mDeleteFriendToFamily = (Button) findViewById(R.id.delete_from_family_group);
		this.mGoToChat = (Button) findViewById(R.id.go_to_chat_button);
		// All three action buttons start hidden. refreshPageInfo later shows the chat button and
		// exactly one of add or delete.
		this.mDeleteFriendToFamily.setVisibility(View.GONE);
		this.mGoToChat.setVisibility(View.GONE);
		this.mAddFriendToFamily.setVisibility(View.GONE);

		this.mAddFriendToFamily.setOnClickListener(this);
		this.mDeleteFriendToFamily.setOnClickListener(this);
		this.mGoToChat.setOnClickListener(this);
		initListView();
	}

	private void initListView() {
		this.mListview = (MineFrinendInfoListView) findViewById(R.id.mine_friend_manage_listview);
		this.mListview.setVisibility(View.VISIBLE);
		this.mListview.setDataCellClass(CommonSingleTextCell.class);
		// A transparent colour drawable, so pressed rows show no highlight.
		this.mListview.setSelector(new ColorDrawable(0));
		this.mListview.setScrollEnable(false);
		this.mListview.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt,
					int pageSize) {
				DataResult dataResult = ApiGroup
						.getFriendInfo(MineFriendInfoActivity.this.mFriendId);
				// On failure the API result, carrying its error, is returned to the list
				// unchanged.
				if (!dataResult.hasError) {
					// The response details are added to mFrinedInfo so the header, the buttons and
					// the remark popup can read them.
					MineFriendInfoActivity.this.mFrinedInfo
							.append(dataResult.detailinfo);
					// The header and button update is posted through a view, so it runs on the UI
					// thread 200 ms later instead of inside the loader.
					MineFriendInfoActivity.this.mGoToChat.postDelayed(
							new Runnable() {
								@Override
								public void run() {
									MineFriendInfoActivity.this
											.refreshPageInfo();
								}
							}, 200L);

					// On success the list shows only the one remark row built here, not the raw
					// response.
					dataResult = MineFriendInfoActivity.this
							.buildDataResult(MineFriendInfoActivity.this.mFrinedInfo);
				}
				return dataResult;
			}
		}, true);
		this.mListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A row click opens the remark editor, prefilled with the current remark.
						// OK starts UpdateFriendInfo with the typed text and closes the popup;
						// cancel only closes it.
						final FormPopupWindow popup = new FormPopupWindow();
						popup.inputText(
								MineFriendInfoActivity.this.mFrinedInfo
										.getString("remark"))
								.inputHintText("请输入好友备注")
								.title("修改好友的备注")
								.ok("确定")
								.cancel("取消")
								.onOK(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new MineFriendInfoActivity.UpdateFriendInfo(
												MineFriendInfoActivity.this.mFriendId,
												popup.inputText())
												.execute(new String[0]);

										popup.dismiss();
									}
								})
								.onCancel(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										popup.dismiss();
									}
								})
								.showInView(
										MineFriendInfoActivity.this
												.findViewById(R.id.layout));
					}
				});
	}

	/**
	 * Fills the header and button state from mFrinedInfo. It runs after the first load and again
	 * after each family-group change.
	 */
	private void refreshPageInfo() {
		this.mGoToChat.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(this.mFrinedInfo.getString("headImgUrl"))) {
			Picasso.with(this)
					.load(this.mFrinedInfo.getString("headImgUrl"))
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.common_image_circle_placeholder_error)
					.into(this.mListview.getUserIcon());
		} else {
			Picasso.with(this)
					.load(R.drawable.common_image_circle_placeholder_error)
					.into(this.mListview.getUserIcon());
		}
		this.mListview.getUserName()
				.setText(this.mFrinedInfo.getString("nickName"));
		// With isAdd true only the delete button shows; with false only the add button shows, so
		// exactly one of the two is visible.
		if (this.mFrinedInfo.getBool("isAdd")) {
			this.mAddFriendToFamily.setVisibility(View.GONE);
			this.mDeleteFriendToFamily.setVisibility(View.VISIBLE);
		} else {
			this.mAddFriendToFamily.setVisibility(View.VISIBLE);
			this.mDeleteFriendToFamily.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the single remark row. The remark-title string resource id doubles as the row ID, the
	 * value is the current remark, and isArrow is set true.
	 */
	private DataResult buildDataResult(DataItem item) {
		DataResult dataResult = new DataResult();
		DataItem i = new DataItem();
		i.setInt("ID", R.string.mine_contact_friend_remark);
		i.setString("title",
				getString(R.string.mine_contact_friend_remark));
		i.setString("value", item.getString("remark"));
		i.setBool("isArrow", true);
		dataResult.addItem(i);
		return dataResult;
	}

	/**
	 * Handles the three buttons registered in setupViews. Add and delete run the same task, with
	 * true or false.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go_to_chat_button:
			ChatAvtivity.showChatActivity(this, this.mFriendId,
					this.mFrinedInfo.getString("nickName"), false, false);
			break;
		case R.id.add_to_family_group:
			new MineFriendInfoActivity.changeRelativeGroupStatus(
					this.mFriendId, Boolean.valueOf(true))
					.execute(new String[0]);
			break;
		case R.id.delete_from_family_group:
			new MineFriendInfoActivity.changeRelativeGroupStatus(
					this.mFriendId, Boolean.valueOf(false))
					.execute(new String[0]);
			break;
		}
	}

	/**
	 * Saves a new remark for the friend off the UI path behind a progress indicator. The empty
	 * string array passed to execute is ignored by doInBackground.
	 */
	private class UpdateFriendInfo extends ProgressTipsTask {
		private String mId;
		private String mRemark;

		public UpdateFriendInfo(String id, String remark) {
			this.mId = id;
			this.mRemark = remark;
		}

		protected DataResult doInBackground(String... params) {
			return ApiGroup.updateFriendInfo(this.mId, this.mRemark);
		}

		/**
		 * On success the remark is written into mFrinedInfo before refreshData, so a row rebuilt
		 * by buildDataResult shows the new value. The contacts page is flagged for refresh and the
		 * server message appears as a tip; failures show it as an alert.
		 */
		protected void onTaskFinished(DataResult dataResult) {
			if (!dataResult.hasError) {
				MineFriendInfoActivity.this.mFrinedInfo.setString("remark",
						this.mRemark);
				MineFriendInfoActivity.this.mListview.refreshData();
				MineContactsActivity.setRefreshPage(true);
				Tips.showTips(dataResult.message);
			} else {
				Tips.showAlert(dataResult.message);
			}
		}
	}

	/**
	 * Adds (true) or removes (false) the friend from the family group.
	 */
	private class changeRelativeGroupStatus extends ProgressTipsTask {
		private String mId;
		private boolean mIsAdd;

		public changeRelativeGroupStatus(String id, Boolean isAdd) {
			this.mId = id;
			// Unboxing means a null Boolean would throw here; onClick only passes Boolean.valueOf
			// values.
			this.mIsAdd = isAdd.booleanValue();
		}

		protected DataResult doInBackground(String... params) {
			return ApiGroup.changeRelativeGroupStatus(this.mId, this.mIsAdd);
		}

		/**
		 * On success isAdd is set to the requested state, and refreshPageInfo swaps the visible
		 * group button. For example, after an add the add button hides and the delete button
		 * shows.
		 */
		protected void onTaskFinished(DataResult dataResult) {
			if (!dataResult.hasError) {
				Tips.showTips(dataResult.message);
				MineFriendInfoActivity.this.mFrinedInfo.setBool("isAdd",
						this.mIsAdd);
				MineFriendInfoActivity.this.refreshPageInfo();
				MineContactsActivity.setRefreshPage(true);
			} else {
				Tips.showAlert(dataResult.message);
			}
		}
	}
}
