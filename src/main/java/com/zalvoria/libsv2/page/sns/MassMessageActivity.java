/*
 * Lets the user pick who receives a group message from a pinyin-sorted member list of one group,
 * then hands the choice back to the caller through setResult. showMassMessageActivity packs the
 * group id and name, which onInitParams reads back before setupViews builds the views and wires
 * the confirm button, the per-member check listener, the data loader and the everyone checkbox.
 * The everyone checkbox and the member checks share mFriendIds, mCount and mIsSendMassMessage:
 * checking a member clears the everyone box, and unchecking the last member sets it again. On
 * confirm the caller gets either the group id with mIsSendGroup true, or comma-joined user ids
 * with mIsSendGroup false.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.pinyin.PinYinDataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinPopupWindow;
import com.zalvoria.libsv1.list.pinyin.PinYinSideBar;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.cell.MassObjectCellSelector;

import java.util.ArrayList;

/**
 * 这个类为选择要发布组的用户信息
 */
public class MassMessageActivity extends KwbBaseActivity {

    private TopTitleView mTopView;
    /**
     * The identity hash of the Class object, used as the result code, so callers must compare
     * against this constant rather than a literal number.
     */
    public static final int MASS_MESSAGE_SUCCESS_RESULT = MassMessageActivity.class.hashCode();
    private String mGroupName;
    private PinYinSideBar mPinYinSideBar;


    private PinYinDataListView mListViewFriends;
    private DataResult mMassObjectResult = new DataResult();
    private MassObjectCellSelector mCreateGroupCellSelector;
    private ArrayList<String> mFriendIds = new ArrayList<String>();//存放好友ID集合
    /**
     * Holds the group id from the launch bundle until confirm; in member mode it is overwritten
     * with the selected user ids before being returned.
     */
    private String mGroupId;//组id集合，以逗号分隔
    /**
     * Counts checked members for the button label; it goes up and down in the check listener and
     * is reset to 0 when the everyone box is checked.
     */
    private int mCount = 0;
    private CheckBox mCheckMass;
    /**
     * True while the everyone box is unchecked, meaning only the selected members receive the
     * message.
     */
    private boolean mIsSendMassMessage = false;
    /**
     * 第一次请求数据的标志,默认为true
     */
    private boolean mIsFirstRequest = true;


    @Override
    protected void onInitParams(@NonNull Bundle parameters) {
        mGroupId = parameters.getString("groupId");
        mGroupName = parameters.getString("groupName");
    }

    /**
     * Uses SendMultiPhotoView's request code, so the result arrives in the caller's
     * onActivityResult under that code.
     */
    public static void showMassMessageActivity(Activity context, String groupId, String name) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", name);
        intent.putExtras(bundle);
        intent.setClass(context, MassMessageActivity.class);
        context.startActivityForResult(intent, SendMultiPhotoView.SEND_MULTI_PHOTOS_OBJECT_REQUEST);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initView();
        mTopView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * mIsSendMassMessage 为true 为群发的消息
                 */
                boolean mIsSendGroup = true;
                // In everyone mode mIsSendGroup stays true and mGroupId is still the group id from
                // the launch bundle.
                if (mIsSendMassMessage) {
                    mIsSendGroup = false;
                    if (mFriendIds.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (String id : mFriendIds) {
                            builder.append(id);
                            builder.append(",");
                        }
                        // Drops the trailing comma; for ids "12" and "34" the builder holds
                        // "12,34," and becomes "12,34". The size check above guarantees at least
                        // one id.
                        builder.deleteCharAt(builder.length() - 1);
                        mGroupId = builder.toString();
                    } else {
                        Tips.showTips("未选择好友~");
                        return;
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("mIsSendGroup", mIsSendGroup);
                bundle.putString("groupIds", mGroupId);
                bundle.putString("groupName", mGroupName);
                // In everyone mode this is 0, because checking the everyone box empties
                // mFriendIds.
                bundle.putInt("sendUserNum", mFriendIds.size());
                intent.putExtras(bundle);
                setResult(MASS_MESSAGE_SUCCESS_RESULT, intent);
                finish();
            }
        });

        // Keeps mFriendIds, mCount and each item's isChecked flag in step with the member
        // checkboxes.
        mCreateGroupCellSelector.setmOnCheckListener(new MassObjectCellSelector.OnCheckListener() {
            @Override
            public void check(boolean isChecked, DataItem dataItem) {
                if (isChecked) {
                    mCount++;
                    mFriendIds.add(dataItem.getString("userId"));
                    dataItem.setBool("isChecked", true);
                    mTopView.getRightButton().setEnabled(true);
                    mTopView.setRightButtonText("确定(" + mCount + ")");
                    // Choosing a member switches off the everyone box, whose listener then sets
                    // member mode and updates the button.
                    if (mCheckMass.isChecked()) {
                        mCheckMass.setChecked(false);
                    }
                } else {
                    mCount--;
                    dataItem.setBool("isChecked", false);
                    mFriendIds.remove(dataItem.getString("userId"));
                    mTopView.setRightButtonText("确定(" + mCount + ")");
                    if (!mCheckMass.isChecked()) {
                        // Unchecking the last member falls back to everyone mode; the checkbox
                        // listener then clears the selection and reloads the list.
                        if (mCount < 1) {
                            mCheckMass.setChecked(true);
                        }
                    }
                }

            }
        });


        // Only the first call fetches from the server. Later calls reuse the cached result, so a
        // reload after the everyone box is checked shows the same members, all unchecked.
        mListViewFriends.setDataLoader(new PinYinSortDataLoader("nickName") {
            @Override
            public DataResult fetchOriginalData(DataAdapter dataAdapter, int start, int limit) {
                if (mIsFirstRequest) {
                    mIsFirstRequest = false;
                    mMassObjectResult = ApiGroup.getGroupUserList(mGroupId);
                    if (!mMassObjectResult.hasError) {
                        // The side bar and confirm button appear only after a successful first
                        // load; the change is posted to the list view so it runs on that view's
                        // thread.
                        mListViewFriends.post(new Runnable() {
                            @Override
                            public void run() {
                                mPinYinSideBar.setVisibility(View.VISIBLE);
                                mTopView.getRightButton().setEnabled(true);
                            }
                        });
                    }
                } else {
                    // Removes items whose value under the loader's section key is true from the
                    // cached result before it is returned again.
                    mMassObjectResult.removeItemsWithTrueValue(mListViewFriends.getPinYinSortDataLoader().getSectionKey());
                    for (int i = 0; i < mMassObjectResult.getItemsCount(); i++) {
                        DataItem item = mMassObjectResult.getItem(i);
                        if (!TextUtils.isEmpty(item.getString("nickName"))) {
                            if (item.getBool("isChecked")) {
                                item.setBool("isChecked", false);
                            }
                        }
                    }
                }
                return mMassObjectResult;
            }
        }, true);
        // Unchecked means member mode; checked means everyone mode, which throws away any member
        // selection.
        mCheckMass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mIsSendMassMessage = true;
                    // With no member chosen there is nothing to send, so confirm stays disabled
                    // until a member is checked.
                    if (mFriendIds.size() < 1) {
                        mTopView.getRightButton().setEnabled(false);
                    } else {
                        mTopView.getRightButton().setEnabled(true);
                        mTopView.setRightButtonText("确定(" + mFriendIds.size() + ")");
                    }
                } else {
                    mIsSendMassMessage = false;
                    mCount = 0;
                    // Removing the list from itself empties it.
                    mFriendIds.removeAll(mFriendIds);
                    mTopView.setRightButtonText("确定");
                    mTopView.getRightButton().setEnabled(true);
                    // Reloads through the loader's cached branch, which clears every visible check
                    // mark to match the emptied selection.
                    mListViewFriends.refreshData();
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        setContentView(R.layout.mass_message_activity);
        mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle("选择--" + mGroupName);
        mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopView.setRightButtonText("确定");
        // Disabled until the first load succeeds or the user changes the selection.
        mTopView.getRightButton().setEnabled(false);

        RelativeLayout mCheckMassLayout = (RelativeLayout) findViewById(R.id.group_check_all_box_layout);
        mCheckMass = (CheckBox) findViewById(R.id.group_check_all_box);
        // Set before setupViews adds the change listener, so starting in everyone mode fires no
        // callback.
        mCheckMass.setChecked(true);
        // Tapping anywhere on the row toggles the box, which runs the same change listener as a
        // direct tap.
        mCheckMassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckMass.isChecked()) {
                    mCheckMass.setChecked(false);
                } else {
                    mCheckMass.setChecked(true);
                }
            }
        });
        TextView mGroupNameText = (TextView) findViewById(R.id.group_name);
        mGroupNameText.setText(mGroupName + "--所有人");
        mPinYinSideBar = (PinYinSideBar) findViewById(R.id.list_sidebar);
        mPinYinSideBar.setPopupWindow(PinYinPopupWindow.with(this).setParentView(findViewById(R.id.main_layout)));
        // Hidden until the first successful load makes it visible.
        mPinYinSideBar.setVisibility(View.INVISIBLE);
        mListViewFriends = (PinYinDataListView) findViewById(R.id.mass_message_object_list_view);

        mCreateGroupCellSelector = new MassObjectCellSelector();
        mListViewFriends.setDataCellSelector(mCreateGroupCellSelector);
        mPinYinSideBar.setListView(mListViewFriends);
    }
}
