/*
 * Shows a group chat's management screen: a grid of member avatars with optional add and delete
 * tiles, and a list of rows for the group name, the user's own nickname in the group and a report
 * entry. showGroupManageActivity stores the group id, name and contact flag and then builds the
 * view, which starts GetGroupUserList; that task fills mGroupUserResult and mGroupDetail, and both
 * the grid and the list are rebuilt from them. Clicks open input popups or start background tasks
 * that call ApiGroup and, on success, patch the shared state and redraw. A broadcast receiver,
 * registered and unregistered with window attach and detach, updates the shown name when a
 * broadcast renames this group. A static flag lets other screens request a reload on the next
 * onResume.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.form.FormPopupWindow;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.page.mine.MineFeedbackActivity;
import com.zalvoria.libsv2.page.mine.contact.AddGroupUserActivity;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.libsv2.page.sns.cell.GroupManageUserCell;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class GroupManageView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Passed to the hosting activity's setResult, with a "groupName" extra, whenever the group
     * name changes.
     */
    public static final int RESULT_CODE_GROUP_INFO_CHANGED = 520520;
    /**
     * Final so that each reload clears and refills this same instance, which is also handed to
     * AddGroupUserActivity; the grid only ever shows a copy of it.
     */
    final private DataResult mGroupUserResult = new DataResult();
    private Context mContext;
    private TopTitleView mTopTitleView;
    private DataGridView mGridView;
    private DataListView mListview;
    private View mLayout;
    private String mGroupName;
    private ScrollView mPageContent;
    private LoadingTextView mLoadingTextView;
    private IntentFilter mReceiverFilterMessage;
    /**
     * The receiver and mReceiverRegistered form a pair: the flag keeps every register call matched
     * by exactly one unregister across attach and detach cycles.
     */
    private groupUpdateBroadCastReciever mReceiverMessage = new groupUpdateBroadCastReciever();
    private boolean mReceiverRegistered = false;
    private String mGroupId;
    /**
     * Server detail for the group, replaced by detailinfo on each load; "name" and "nickName" fill
     * the list rows, "type" enables renaming, and "flag" shows the add and delete tiles.
     */
    private DataItem mGroupDetail = new DataItem();
    /**
     * Chooses what the right title button does: open the chat when true, just finish when false.
     */
    private boolean mIsContact;
    /**
     * Static so setDataNeedRefresh can be called without an instance; onResume consumes it by
     * resetting it and reloading.
     */
    private static boolean mDataNeedRefresh = false;
    private boolean mIsDeleteMode = false;
    private OnClickDoneListener mOnClickDoneListener;

    public GroupManageView(Context context) {
        super(context);
        mContext = context;
    }

    public GroupManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GroupManageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setOnClickDoneListener(OnClickDoneListener l){
        this.mOnClickDoneListener = l;
    }

    /**
     * Must be called before the view is used, because the layout and every child view field stay
     * null until initView runs.
     */
    public void showGroupManageActivity(String groupId, String groupName, boolean isContact) {
        mGroupId = groupId;
        mGroupName = groupName;
        mIsContact = isContact;
        initView(mContext);
    }

    /**
     * The null check on the filter makes the body run once per instance; a later call only updates
     * the stored id, name and flag without rebuilding or reloading.
     */
    protected void initView(final Context context) {
        if (mReceiverFilterMessage == null) {
            mReceiverFilterMessage = new IntentFilter();
            mReceiverFilterMessage.addAction("action.refresh.new_message");
            AppMain.getApp().registerReceiver(mReceiverMessage, mReceiverFilterMessage);
            mReceiverRegistered = true;
            mLayout = LayoutInflater.from(context).inflate(R.layout.group_manage_view, this, true);
            mTopTitleView = (TopTitleView)mLayout.findViewById(R.id.top_title_view);
            mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
            mPageContent = (ScrollView) findViewById(R.id.page_content_scrollview);
            // Content stays hidden until the first successful load calls refreshGridView, so the
            // loading text shows alone meanwhile.
            mPageContent.setVisibility(View.GONE);
            // A missing name gets a fixed default title until the server name arrives.
            if (TextUtils.isEmpty(mGroupName)) {
                mTopTitleView.setTitle("群聊信息");
            } else {
                mTopTitleView.setTitle(mGroupName);
            }
            mTopTitleView.getGoBackButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnClickDoneListener!=null){
                        mOnClickDoneListener.doneFinish();
                    }
                }
            });

            mTopTitleView.setRightButtonText("进入群聊");
            // Without a listener the button does nothing; for a contact it opens the chat and
            // marks the message home for refresh, otherwise it only signals done.
            mTopTitleView.getRightButton().setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (mOnClickDoneListener!=null) {
                        if(mIsContact){
                            UserLoginRegisterEvents.showChatActivity((Activity) mContext, mGroupId, mGroupName,
                                    true);
                            MessageHomeView.setDataNeedRefresh();
                        }else{
                            mOnClickDoneListener.doneFinish();
                        }
                    }
                }
            });
            ViewUtil.width(mTopTitleView.getRightButton()).setWidthDp(80);
            // Tapping the error text retries the full load.
            mLoadingTextView.setOnErrorClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GetGroupUserList().execute();
                }
            });
            initGridView();
            initListView();
            //初始化数据
            new GetGroupUserList().execute();
        }
    }

    /**
     * Leaving delete mode redraws the grid so the add and delete tiles come back.
     */
    private void setExitDeleteMode() {
        if (mIsDeleteMode) {
            Tips.showTips("退出删除好友模式");
            mIsDeleteMode = false;
            refreshGridView();
        }
    }

    private void refreshGridView(){
        mPageContent.setVisibility(View.VISIBLE);
        mGridView.setupData(buildGridViewReaultData());
    }

    public boolean getCourrentMode() {
        return mIsDeleteMode;
    }

    private void initListView() {
        mListview = (DataListView) mLayout.findViewById(R.id.group_manage_listview);
        mListview.setDataCellClass(CommonSingleTextCell.class);
        mListview.setSelector(new ColorDrawable(0));
        // Scrolling is turned off on both lists because they sit inside the page scroll view.
        mListview.setScrollEnable(false);
        mListview.setOnItemClickListener(this);

    }

    /**
     * Each row stores its title's string resource id under "ID", which onItemClick compares to
     * tell the rows apart. The name row gets an arrow only when "type" is true, the same condition
     * under which renaming is offered; the report row has no value.
     */
    private DataResult buildListViewResult(DataItem detail) {
        DataResult result = new DataResult();
        DataItem name = new DataItem();
        name.setInt("ID", R.string.mine_group_manage_group_name);
        name.setString("title", mContext.getString(R.string.mine_group_manage_group_name));
        if (mGroupDetail.getBool("type")) {
            name.setBool("isArrow", true);
        }
        name.setString("value", detail.getString("name"));
        result.addItem(name);
        DataItem nickName = new DataItem();
        nickName.setInt("ID", R.string.mine_group_manage_group_nickname);
        nickName.setString("title", mContext.getString(R.string.mine_group_manage_group_nickname));
        nickName.setString("value", detail.getString("nickName"));
        nickName.setBool("isArrow", true);
        result.addItem(nickName);
        DataItem report = new DataItem();
        report.setInt("ID", R.string.mine_group_manage_group_report);
        report.setString("title", mContext.getString(R.string.mine_group_manage_group_report));
        report.setBool("isArrow", true);
        result.addItem(report);
        return result;
    }

    private void initGridView() {
        mGridView = (DataGridView) findViewById(R.id.group_member_photo);
        mGridView.setDataCellClass(GroupManageUserCell.class, this);
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setScrollEnable(false);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Works on a copy so the tiles never enter mGroupUserResult. For example, five members with
     * "flag" true outside delete mode give seven cells, add then delete last; in delete mode the
     * same group gives five.
     */
    private DataResult buildGridViewReaultData() {
        DataResult result = mGroupUserResult.makeCopy();
        if(!mIsDeleteMode && mGroupDetail.getBool("flag")){
            DataItem item = new DataItem();
            item.setBool("isAdd", true);
            result.addItem(item);
            DataItem itemDel = new DataItem();
            itemDel.setBool("isDelete", true);
            result.addItem(itemDel);
        }
        return result;
    }


    /**
     * Dispatches on which adapter view was tapped; the grid and the list share this listener.
     */
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        if (parent == mListview) {
            final DataItem item = mListview.getDataItem(position);
            // Tapping the name row does nothing unless "type" is true.
            if (item.getInt("ID") == R.string.mine_group_manage_group_name) {
                if (mGroupDetail.getBool("type")) {
                    final FormPopupWindow popup = new FormPopupWindow();
                    popup.inputText(mGroupDetail.getString("name"))
                    .inputHintText("请输入群聊名称")
                    .title("修改群聊名称")
                    .ok("确定")
                    .cancel("取消")
                    .onOK(new OnClickListener() {
                        public void onClick(View v) {
                            // The popup is dismissed right away; the list updates only when the
                            // task succeeds.
                            new UpdateGroupName(mGroupId, popup.inputText()).execute();
                            popup.dismiss();
                        }
                    })
                    .onCancel(new OnClickListener() {
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    })
                    .showInView(findViewById(R.id.layout));
                }
            } else if (item.getInt("ID") == R.string.mine_group_manage_group_nickname) {
                final FormPopupWindow popup = new FormPopupWindow();
                popup.inputText(mGroupDetail.getString("nickName"))
                .inputHintText("请输入我在本群中的昵称")
                .title("我在本群中的昵称")
                .ok("确定")
                .cancel("取消")
                .onOK(new OnClickListener() {
                    public void onClick(View v) {
                        new UpdateGroupNickName(mGroupId, popup.inputText()).execute();
                        popup.dismiss();
                    }
                })
                .onCancel(new OnClickListener() {
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                })
                .showInView(findViewById(R.id.layout));
            } else {
                // Any other list row is the report row.
                MineFeedbackActivity.showFeedbackActivity((Activity) mContext, UserInfo.getClassId());
            }
        } else if (parent == mGridView) {
            // In delete mode there are no tiles, so every cell is a member; tapping one deletes it
            // unless it is the current user.
            if (mIsDeleteMode) {
                DataItem item = mGridView.getDataItem(position);
                if (!UserInfo.getUserId().equals(item.getString("userId"))) {
                    new DeleteGroupUserTask(item.getString("userId"), mGroupId).execute();
                }
            } else {
                DataItem item = mGridView.getDataItem(position);
                if (item.getBool("isAdd")) {
                    if (mOnClickDoneListener!=null) {
                        // The listener is only checked here, not used; without one the tap does
                        // nothing.
                        AddGroupUserActivity.showAddGroupUserActivity((Activity) mContext, mGroupId,
                                mGroupUserResult);
                    }
                } else if (item.getBool("isDelete")){
                    // With fewer than two members the delete tile does nothing.
                    if (!mIsDeleteMode && mGroupUserResult.getItemsCount() >= 2) {
                        Tips.showTips("进入删除好友模式");
                        mIsDeleteMode = true;
                        refreshGridView();
                    }
                }else{
                    MineFriendInfoActivity.showMineFriendInfoActivity((Activity) mContext, item.getString("userId"));
                }
            }
        }
    }

    /**
     * Called by the host; reloads at most once per setDataNeedRefresh call, because the flag is
     * reset first.
     */
    public void onResume(){
        if (mDataNeedRefresh) {
            mDataNeedRefresh = false;
            new GetGroupUserList().execute();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach; the filter is non-null only after initView, so nothing is
        // registered before setup.
        if (mReceiverFilterMessage != null && !mReceiverRegistered) {
            AppMain.getApp().registerReceiver(mReceiverMessage, mReceiverFilterMessage);
            mReceiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mReceiverRegistered) {
            AppMain.getApp().unregisterReceiver(mReceiverMessage);
            mReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }
    /**
     * Also marks ChatView for refresh, so one call refreshes both screens.
     */
    public static void setDataNeedRefresh(){
        mDataNeedRefresh = true;
        ChatView.setDataNeedRefresh();
    }
    /**
     * Hit-tests raw screen coordinates against each child, counting only cells whose user is not
     * the current user. Child index doubles as data position, which holds since the grid does not
     * scroll. Example: a child at (100, 400) sized 120x150 matches x in 100..220 and y in
     * 400..550, edges included.
     */
    private boolean checkPointIsInGridViewItem(float x, float y) {
        boolean ret = false;
        if (mGridView.getChildCount() >= 1) {
            for (int i = 0; i < mGridView.getChildCount(); i++) {
                View subGv = mGridView.getChildAt(i);
                if (subGv != null) {
                    DataItem item = mGridView.getDataItem(i);
                    if (item != null && !UserInfo.getUserId().equals(item.getString("userId"))) {
                        int[] loca = new int[2];
                        subGv.getLocationOnScreen(loca);
                        float y_item = loca[1];
                        float x_item = loca[0];
                        if (x < x_item || y < y_item) {
                            continue;
                        } else {
                            int height = subGv.getHeight();
                            int width = subGv.getWidth();
                            if (x > (x_item + width) || y > (y_item + height)) {
                                continue;
                            } else {
                                ret = true;
                                return ret;
                            }
                        }
                    }
                }

            }
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In delete mode any touch outside a deletable member cell leaves the mode and is consumed
        // here; touches on such a cell pass through so onItemClick can delete that member.
        if (mIsDeleteMode && !checkPointIsInGridViewItem(ev.getRawX(), ev.getRawY())) {
            setExitDeleteMode();
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }

    /**
     * Pushes the current mGroupName to the title, the hosting activity's result and the message
     * home; the context must be an Activity.
     */
    private void setOtherPageRefresh() {
        mTopTitleView.setTitle(mGroupName);
        Intent it = new Intent();
        it.putExtra("groupName", mGroupName);
        ((Activity) mContext).setResult(RESULT_CODE_GROUP_INFO_CHANGED, it);
        MessageHomeView.setDataNeedRefresh();
    }

    private class DeleteGroupUserTask extends ProgressTipsTask {
        private String mUserId;
        private String mId;

        public DeleteGroupUserTask(String userId, String id) {
            mUserId = userId;
            mId = id;
        }

        @Override
        protected DataResult doInBackground(final String... args) {
            return ApiGroup.deleteUser(mUserId, mId);
        }

        @Override
        protected void onTaskFinished(final DataResult result) {
            // The server message is shown whether or not the delete succeeded.
            Tips.showTips(result.message);
            if (!result.hasError) {
                setDataNeedRefresh();
                // Removes the user locally so the grid updates at once; setDataNeedRefresh also
                // schedules a full reload on the next onResume.
                for (int i = 0; i < mGroupUserResult.getItemsCount(); i++) {
                    DataItem item = mGroupUserResult.getItem(i);
                    if (mUserId.equals(item.getString("userId"))) {
                        mGroupUserResult.removeByIndex(i);
                    }
                }
                refreshGridView();
            }
        }
    }

    private class UpdateGroupNickName extends ProgressTipsTask {

        private String mNickName;
        private String mId;

        /**
         * The parameter named groupName carries the new nickname.
         */
        public UpdateGroupNickName(String id, String groupName) {
            mNickName = groupName;
            mId = id;
        }

        @Override
        protected DataResult doInBackground(final String... args) {
            return ApiGroup.updateGroupUser(mNickName, mId);
        }

        @Override
        protected void onTaskFinished(final DataResult result) {
            // Success reloads the whole member list; failure shows an alert instead of a tip.
            if (!result.hasError) {
                mGroupDetail.setString("nickName", mNickName);
                new GetGroupUserList().execute();
                Tips.showTips(result.message);
            } else {
                Tips.showAlert(result.message);
            }
        }
    }

    private class UpdateGroupName extends ProgressTipsTask {

        private String mName;
        private String mId;

        public UpdateGroupName(String id, String groupName) {
            mName = groupName;
            mId = id;
        }

        @Override
        protected DataResult doInBackground(final String... args) {
            return ApiGroup.updateGroup(mName, mId);
        }

        @Override
        protected void onTaskFinished(final DataResult result) {
            // Success updates the name locally and redraws the list without a reload.
            if (!result.hasError) {
                mGroupName = mName;
                mGroupDetail.setString("name", mName);
                mListview.setupData(buildListViewResult(mGroupDetail));
                setOtherPageRefresh();
                ChatView.setDataNeedRefresh();
                Tips.showTips(result.message);
            } else {
                Tips.showAlert(result.message);
            }
        }
    }

    /**
     * Loads members and group detail without a progress dialog; used for the first load, retries,
     * onResume and after a nickname change.
     */
    private class GetGroupUserList extends SilentTask {
        @Override
        protected DataResult doInBackground(final String... args) {
            return ApiGroup.getGroupUserList(mGroupId);
        }

        @Override
        protected void onTaskFinished(final DataResult result) {
            if (!result.hasError) {
                // Clear then append keeps the same DataResult instance that other code already
                // holds.
                mGroupUserResult.clear().append(result);
                mGroupDetail = mGroupUserResult.detailinfo;
                // Propagates the name only when the server's is non-empty and differs: shown "A"
                // and server "B" sets the title and result to "B", while an empty server name
                // keeps "A".
                if (!TextUtils.isEmpty(mGroupUserResult.detailinfo.getString("name"))
                        && !mGroupUserResult.detailinfo.getString("name").equals(mGroupName)) {
                    mGroupName = mGroupUserResult.detailinfo.getString("name");
                    setOtherPageRefresh();
                }
                mListview.setupData(buildListViewResult(mGroupDetail));
                refreshGridView();
                mLoadingTextView.hide();
            }else {
                // The error text doubles as a retry button through its click listener.
                mLoadingTextView.showErrorText(result.message);
                Tips.showTips(result.message);
            }
        }
    }

    /**
     * Implemented by the host to close this screen; the back button, the right button and the add
     * tile depend on it being set.
     */
    public interface OnClickDoneListener{
        public void doneFinish();
    }

    private class groupUpdateBroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The "groupId" extra must be a DataItemArray of group ids; any other value, or
                // none, ignores the broadcast.
                Parcelable extra = intent.getParcelableExtra("groupId");
                if (!(extra instanceof DataItemArray)) {
                    return;
                }
                DataItemArray itemArray = (DataItemArray) extra;
                if (itemArray.size() > 0) {
                    for (int i = 0; i < itemArray.size(); i++) {
                        if (mGroupId.equals(itemArray.getString(i))) {
                            String name = intent.getStringExtra("name");
                            // An empty name in the broadcast leaves everything unchanged.
                            if(!TextUtils.isEmpty(name)){
                                mGroupName = name;
                                mTopTitleView.setTitle(name);
                                mGroupDetail.setString("name", name);
                                mListview.setupData(buildListViewResult(mGroupDetail));
                            }
                        }
                    }
                }
            }
        }
    }
}
