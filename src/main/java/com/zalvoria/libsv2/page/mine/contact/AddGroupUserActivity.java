/*
 * Lets the user pick friends to add to an existing group chat. A caller opens it through
 * showAddGroupUserActivity with the group id and the current members. setupViews builds a
 * pinyin-indexed friend list whose loader fetches all friends and flags rows for people already in
 * the group, so the cell selector shows those rows disabled. Each check or uncheck from the cell
 * selector updates mCount, mFriendIds and the confirm label together. The confirm button sends the
 * joined ids in an AddGroupUserTask, which on success opens the group chat, marks the group view
 * for refresh and closes the page.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.pinyin.PinYinDataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinPopupWindow;
import com.zalvoria.libsv1.list.pinyin.PinYinSideBar;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.MineLocalContactsActivity;
import com.zalvoria.libsv2.page.sns.GroupManageView;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;

import java.util.ArrayList;

public class AddGroupUserActivity extends KwbBaseActivity {
    /**
     * Static, so it is shared by all instances; onResume reloads the list only when it is true,
     * then clears it.
     */
    private static boolean mIsRefresh = false;

    private TopTitleView mTopView;
    private PinYinDataListView mListViewFriends;
    private Button mNoFriendButton;
    private PinYinSideBar mPinYinSideBar;
    /**
     * Ids of the checked friends in the order they were checked; the check listener keeps this
     * list in step with mCount.
     */
    private ArrayList<String> mFriendIds = new ArrayList<String>();
    private int mCount = 0;
    private String mGroupId;
    /**
     * Current group members passed in by the caller; when null, no row is marked as already in the
     * group.
     */
    private DataResult mUserIds;

    /**
     * Both extras go into a Bundle under the keys "groupId" and "userIds", which onInitParams
     * reads back with the same keys.
     */
    public static void showAddGroupUserActivity(Activity sourceActivity, String groupId, DataResult userIds) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putParcelable("userIds", userIds);
        intent.putExtras(bundle);
        intent.setClass(sourceActivity, AddGroupUserActivity.class);
        sourceActivity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mGroupId = params.getString("groupId");
        mUserIds = (DataResult) params.getParcelable("userIds");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.message_add_group_user_activity);

        mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle("选择好友");
        mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The label shows the selection count, starting at zero, and the check listener rewrites
        // it on every change.
        mTopView.setRightButtonText("确定(" + mCount + ")");
        mTopView.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the ids with commas and drops the trailing one, so ids "7" and "9" give
                // "7,9," and then "7,9"; the size check means the buffer holds at least one
                // character before deleteCharAt runs.
                if (mFriendIds.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (String id : mFriendIds) {
                        sb.append(id).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    if (!TextUtils.isEmpty(sb)) {
                        new AddGroupUserTask(sb.toString(), mGroupId).execute();
                    }
                } else {
                    Tips.showTips("未选择好友~");
                }
            }
        });

        mNoFriendButton = (Button) findViewById(R.id.no_friend_button);
        // The invite button and the side bar stay hidden until the loader knows whether any
        // friends exist.
        mNoFriendButton.setVisibility(View.GONE);
        mNoFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineLocalContactsActivity.showMineLocalContactsActivity(AddGroupUserActivity.this);
            }
        });

        mPinYinSideBar = (PinYinSideBar) findViewById(R.id.list_sidebar);
        mPinYinSideBar.setPopupWindow(PinYinPopupWindow.with(this).setParentView(findViewById(R.id.main_layout)));
        mPinYinSideBar.setVisibility(View.INVISIBLE);

        mListViewFriends = (PinYinDataListView) findViewById(R.id.add_group_user_list_view);
        final CreateGroupCellSelector cellSelector = new CreateGroupCellSelector();
        mListViewFriends.setDataCellSelector(cellSelector);
        // The selector only calls this when the box state differs from the item's isChecked flag,
        // so rebinding a row never counts twice; the flag is set here so rows redraw with the
        // right state after scrolling.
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
                    // Removes the first equal id string, which undoes the add made when the row
                    // was checked.
                    mFriendIds.remove(info.getString("id"));
                    mTopView.setRightButtonText("确定(" + mCount + ")");
                }
            }
        });
        mListViewFriends.setDataLoader(new PinYinSortDataLoader("name") {
            @Override
            public DataResult fetchOriginalData(DataAdapter adapter, int pageFrom, int pageCount) {
                // The whole friend list comes from one call; pageFrom and pageCount are not used.
                DataResult dataResult = ApiGroup.getFriendList();
                if (!dataResult.hasError) {
                    if (dataResult.getItemsCount() <= 0) {
                        // View changes are posted with a 200 ms delay so they run from the
                        // button's UI thread queue rather than inside the loader.
                        mNoFriendButton.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mTopView.setRightButtonVisible(false);
                                mPinYinSideBar.setVisibility(View.GONE);
                                mNoFriendButton.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                        // Setting the message on the result lets the list show it in the empty
                        // case.
                        dataResult.message = "您当前还没有好友。点击下面的按钮可以邀请好友。";
                    } else {
                        mNoFriendButton.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mTopView.setRightButtonVisible(true);
                                mPinYinSideBar.setVisibility(View.VISIBLE);
                                mNoFriendButton.setVisibility(View.GONE);
                            }
                        }, 200);
                    }

                    // Each current member is compared by id against every friend row. A match sets
                    // isAlreadyChecked, and a non-match keeps an earlier true, so the flag ends
                    // true if any member matches. For example, members A and B against friends A
                    // and C: the pass for A sets A true and C false, and the pass for B keeps A
                    // true and C false.
                    if (mUserIds != null) {
                        for(int i = 0; i < mUserIds.getItemsCount(); i++) {
                            for (int j = 0; j < dataResult.getItemsCount(); j++) {
                                DataItem dataItem1 = mUserIds.getItem(i);
                                DataItem dataItem2 = dataResult.getItem(j);
                                if (dataItem1.getString("userId").equals(dataItem2.getString("id"))) {
                                    dataResult.getItem(j).setBool("isAlreadyChecked", true);
                                } else {
                                    if (dataResult.getItem(j).getBool("isAlreadyChecked")) {
                                        dataResult.getItem(j).setBool("isAlreadyChecked", true);
                                    } else {
                                        dataResult.getItem(j).setBool("isAlreadyChecked", false);
                                    }
                                }
                            }
                        }
                    }
                }
                return dataResult;
            }
        }, true);
        mPinYinSideBar.setListView(mListViewFriends);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsRefresh && mListViewFriends != null) {
            mIsRefresh = false;
            mListViewFriends.refreshData();
        }
    }

    /**
     * Sends the selected ids to the group add-user API with a progress indicator. Inside this
     * task, mUserIds is the comma-joined id string and hides the activity's DataResult field of
     * the same name.
     */
    private class AddGroupUserTask extends ProgressTipsTask {

        private String mUserIds;
        private String mId;

        public AddGroupUserTask(String userIds, String id) {
            mUserIds = userIds;
            mId = id;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiGroup.addUser(mId, mUserIds);
        }

        /**
         * The result message is shown whether or not the call failed, and on failure the page
         * stays open. On success, the chat opens only when detailinfo carries a non-empty groupId.
         */
        @Override
        protected void onTaskFinished(DataResult dataResult) {
            Tips.showTips(dataResult.message);
            if (!dataResult.hasError) {
                if (!TextUtils.isEmpty(dataResult.detailinfo.getString("groupId"))) {
                    UserLoginRegisterEvents.showChatActivity(AddGroupUserActivity.this, dataResult.detailinfo.getString("groupId"), null, true);
                }
                // Tells GroupManageView to reload its data, then closes this page.
                GroupManageView.setDataNeedRefresh();
                finish();
            }
        }
    }
}
