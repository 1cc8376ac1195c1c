/*
 * Lets the user pick friends and start a new group chat with them. setupViews wires a
 * pinyin-indexed friend list to a CreateGroupCellSelector, whose check callbacks keep mCount,
 * mFriendIds and the confirm label in step. The loader fetches all friends, then shows or hides
 * the confirm button and the side bar once it knows whether the list is empty. The confirm button
 * joins the selected ids with commas and runs CreateGroupTask, which opens the new chat and closes
 * this page when the server returns a group id.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.app.Activity;
import android.content.Intent;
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
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;

import java.util.ArrayList;

public class CreateGroupActivity extends KwbBaseActivity {
	/**
	 * Static flag shared by all instances; setRefreshPage sets it and onResume uses it once.
	 */
	private static boolean mIsRefresh = false;
	
    private TopTitleView mTopView;
    private PinYinDataListView mListViewFriends;
    private PinYinSideBar mPinYinSideBar;
    private ArrayList<String> mFriendIds = new ArrayList<String>();
    private int mCount = 0;
    
	/**
	 * Passes no extras, so onInitParams has nothing to read.
	 */
	public static void showCreateGroupActivity(Activity sourceActivity) {
		Intent intent = new Intent();
		intent.setClass(sourceActivity, CreateGroupActivity.class);
        sourceActivity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.message_create_group_activity);

        mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle("发起群聊");
        mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The loader first sets this button's label when it finds friends, and each check change
        // updates it afterwards.
        mTopView.getRightButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Comma-joins the ids, so "3" and "5" become "3,5," and then "3,5" once the
                // trailing comma is removed; the size check ensures deleteCharAt has a character
                // to remove.
                if (mFriendIds.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    for(String id : mFriendIds) {
                        sb.append(id).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    if (!TextUtils.isEmpty(sb)) {
                        new CreateGroupTask(sb.toString()).execute();
                    }
                } else {
                    Tips.showTips("未选择好友~");
                }
            }
        });
         
        mPinYinSideBar = (PinYinSideBar) findViewById(R.id.list_sidebar);
        mPinYinSideBar.setPopupWindow(PinYinPopupWindow.with(this).setParentView(this.findViewById(R.id.main_layout)));
         // Stays hidden until the loader reports friends, so an empty list never shows the letter
         // index.
         mPinYinSideBar.setVisibility(View.INVISIBLE);
        
        mListViewFriends = (PinYinDataListView) findViewById(R.id.create_group_list_view);
        final CreateGroupCellSelector cellSelector = new CreateGroupCellSelector();
        mListViewFriends.setDataCellSelector(cellSelector);
        // NoFriendsEmptyCell is shown when the loaded list has no rows.
        mListViewFriends.setEmptyCellClass(NoFriendsEmptyCell.class);
        // Fires only when a box's state differs from the item's isChecked flag, so the count and
        // the id list change once per real toggle.
        cellSelector.setmOnCheckListener(new CreateGroupCellSelector.OnCheckListener() {
            @Override
            public void check(boolean add, DataItem info) {
                if (add) {
                    mCount += 1;
                    mFriendIds.add(info.getString("id"));
                    info.setBool("isChecked", true);
                    mTopView.setRightButtonText("确定(" + mCount + ")");
                } else {
                    mCount -= 1;
                    info.setBool("isChecked", false);
                    mFriendIds.remove(info.getString("id"));
                    mTopView.setRightButtonText("确定(" + mCount + ")");
                }
            }
        });
        mListViewFriends.setDataLoader(new PinYinSortDataLoader("name") {
        	@Override
        	public DataResult fetchOriginalData(DataAdapter adapter, int pageFrom, int pageCount) {
        		DataResult dataResult = ApiGroup.getFriendList();
        		// There is no hasError check here: any result with zero items, including a failed
        		// one, hides the confirm button and gets the no-friends message.
        		if(dataResult.getItemsCount() <= 0) {
        		    // UI changes are posted with a 200 ms delay so they run from the list view's
        		    // UI thread queue rather than inside the loader.
        		    mListViewFriends.postDelayed(new Runnable() {
        		        
                        @Override
                        public void run() {
                            mTopView.setRightButtonVisible(false);
                            mPinYinSideBar.setVisibility(View.GONE);
                        }
                    }, 200);
        			dataResult.message = "您当前还没有好友。点击下面的按钮可以邀请好友。";
        		} else {
        		    mListViewFriends.postDelayed(new Runnable() {
        		        
                        @Override
                        public void run() {
                            mTopView.setRightButtonVisible(true);
                            // Resets the label to the current count each time a non-empty load
                            // completes, such as a reload started from onResume.
                            mTopView.setRightButtonText("确定(" + mCount + ")");
                            mPinYinSideBar.setVisibility(View.VISIBLE);
                        }
                    }, 200);
    			}
        		return dataResult;
        	}
        }, true);
        mPinYinSideBar.setListView(mListViewFriends);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Reloads only when setRefreshPage(true) has been called since the last resume, then
        // clears the flag so the reload happens once.
        if (mIsRefresh && mListViewFriends != null) {
            mIsRefresh = false;
            mListViewFriends.refreshData();
        }
    }
	
	/**
	 * Lets other pages ask for a reload the next time this page resumes.
	 */
	public static void setRefreshPage(boolean isRefresh) {
        mIsRefresh = isRefresh;
    }

    /**
     * Creates the group from the comma-joined friend ids without a progress indicator.
     */
    private class CreateGroupTask extends SilentTask {

        private String mFriendId;

        public CreateGroupTask(String friendId) {
            mFriendId = friendId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiGroup.createGroup(mFriendId);
        }

        /**
         * Success needs a non-null detailinfo with a non-empty id. The chat then opens with that
         * id and name, the contacts page is told to reload, and this page closes. A success
         * without an id leaves the page open with no message, and a failure shows the server
         * message as an alert.
         */
        @Override
        protected void onTaskFinished(DataResult dataResult) {
            if (!dataResult.hasError) {
                if (dataResult.detailinfo != null && !TextUtils.isEmpty(dataResult.detailinfo.getString("id"))) {
                    UserLoginRegisterEvents.showChatActivity(CreateGroupActivity.this, dataResult.detailinfo.getString("id"), dataResult.detailinfo.getString("name"), true);
                    MineContactsActivity.setRefreshPage(true);
                    finish();
                }
            } else {
                Tips.showAlert(dataResult.message);
            }
        }
    }
}
