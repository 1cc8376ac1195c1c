/*
 * Builds the "mine" tab: a header with the user's name, phone and avatar, three shortcut buttons,
 * and a fixed list of menu rows. Header data comes from GetUserInfoTask, which calls
 * ApiUser.getUserInfo in the background and fills the header when it finishes. initView starts the
 * first fetch. onResume starts another when the last one did not succeed or a refresh was asked
 * for through setNeedRefreshData, but only while no task is held in mRefreshDataTask. Rows
 * dispatch on a boolean key stored in each row's data, while each button click goes to the login
 * screen when no user is logged in.
 */
package com.zalvoria.app_student.pages.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.insurance.InsuranceListActivity;
import com.zalvoria.app_student.pages.mine.children.ChildrenHomeActivity;
import com.zalvoria.app_student.pages.mine.order.MineMyOrdersActivity;
import com.zalvoria.app_student.pages.mine.relatives.MineFamilyHomeActivity;
import com.zalvoria.app_student.pages.user.UserLoginActivity;
import com.zalvoria.app_student.util.BaseFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.integral.IntegralHomeActivity;
import com.zalvoria.libsv2.page.mine.MineAppShareActivity;
import com.zalvoria.libsv2.page.mine.MineFeedbackActivity;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;
import com.zalvoria.libsv2.page.mine.cells.MineFragmentListCell;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

public class MineHomeFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private TextView mUserName;
    private TextView mUserPhone;
    private ImageView mHeadImage;
    private LinearLayout mLoginView;
    private TextView mNoLoginView;

    private RelativeLayout mClickViewUserInfo;
    private LinearLayout mClickViewMyInsuance;
    private LinearLayout mClickViewMyOrders;
    private LinearLayout mClickViewMyFriends;

    /**
     * The pending fetch, or null when none is running; onTaskFinished clears it, and onResume
     * checks it before starting another fetch.
     */
    private GetUserInfoTask mRefreshDataTask = null;
    /**
     * True only after a fetch returned no error and a non-empty phone; while it is false, every
     * onResume tries again.
     */
    private boolean mIsGetUserinfoSuccessed = false;
    /**
     * Static, so a single flag is shared by all instances; setNeedRefreshData sets it, and the
     * next onResume clears it and asks for a refetch.
     */
    private static boolean mNeedRefreshData = false;
    public MineHomeFragment() {
    }
    public static void setNeedRefreshData(){
        mNeedRefreshData = true;
    }
    @Override
    public int getLayoutID() {
        return R.layout.mine_home_fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initTitleView();
        initListView();
        initTopButtons();
        // initTopButtons must run before this line because it assigns mNoLoginView and mLoginView;
        // the logged-in header is shown here whatever the login state.
        mNoLoginView.setVisibility(View.GONE);
        mLoginView.setVisibility(View.VISIBLE);

        // The header views are looked up before the task is started because the task's callbacks
        // write to them.
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserPhone = (TextView) findViewById(R.id.user_phone);
        mHeadImage = (ImageView) findViewById(R.id.user_head_image);
        mRefreshDataTask = new GetUserInfoTask();
        mRefreshDataTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh flag is cleared even when no fetch can start. When no user is logged in, or
        // a fetch is still pending, the success flag is set to false so that a later resume tries
        // again.
        if (!mIsGetUserinfoSuccessed || mNeedRefreshData) {
            mNeedRefreshData = false;
            if (UserInfo.hasLogined() && mRefreshDataTask == null) {
                mRefreshDataTask = new GetUserInfoTask();
                mRefreshDataTask.execute();
            }else {
                mIsGetUserinfoSuccessed = false;
            }
        }
    }

    private void initTitleView() {
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        if (titleView != null) {
            // The tab is a top-level page, so its title bar has no back button.
            titleView.setTitle(R.string.app_home_tabhost_title_mine);
            titleView.hideGoBackButton();
        }
    }

    private void initListView() {
        // The list is filled once with fixed data through setupData, with no loader. The friend
        // row depends on the school id at that moment, and nothing here rebuilds the list if the
        // id changes later.
        DataListView mListView = (DataListView) findViewById(R.id.mine_list_view1);
        if (mListView != null) {
            mListView.setDataCellClass(MineFragmentListCell.class);
            mListView.setScrollEnable(false);
            mListView.setupData(initListViewData());
            mListView.setOnItemClickListener(this);
        }
    }

    private void initTopButtons() {
        mNoLoginView = (TextView) findViewById(R.id.unlogin_view);
        mLoginView = (LinearLayout) findViewById(R.id.login_view);

        mClickViewUserInfo = (RelativeLayout) findViewById(R.id.mine_btn_user_info);
        if (mClickViewUserInfo != null) {
            mClickViewUserInfo.setOnClickListener(this);
        }
        mClickViewMyOrders = (LinearLayout) findViewById(R.id.mine_btn_my_orders);
        if (mClickViewMyOrders != null) {
            mClickViewMyOrders.setOnClickListener(this);
        }
        mClickViewMyInsuance = (LinearLayout) findViewById(R.id.mine_btn_my_insurance);
        if (mClickViewMyInsuance != null) {
            mClickViewMyInsuance.setOnClickListener(this);
        }
        mClickViewMyFriends = (LinearLayout) findViewById(R.id.mine_btn_my_friends);
        if (mClickViewMyFriends != null) {
            mClickViewMyFriends.setOnClickListener(this);
        }
        // Each of the three buttons gets a third of the screen width; for example, a 1080 px wide
        // screen gives 360 px per button.
        int mbtnWth = DeviceUtil.getScreenPixelsWidth() / 3;
        ViewUtil.width(mClickViewMyInsuance).setWidth(mbtnWth);
        ViewUtil.width(mClickViewMyOrders).setWidth(mbtnWth);
        ViewUtil.width(mClickViewMyFriends).setWidth(mbtnWth);
    }

    private void openMarketDetail() {
        // 跳转到应用市场 java代码跳转评分
        try {
            // Builds a market: URI for this app's own package. If no installed app can handle it,
            // startActivity throws and the catch shows a tip instead.
            Uri uri = Uri.parse("market://details?id=" + getActivity().
                    getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } catch (Throwable e) {
            Tips.showTips("你的手机看上去没有安装应用市场");
        }
    }

    /**
     * Each row holds one boolean key that names its action and that onItemClick checks. It also
     * holds a title, an icon resource and layout flags such as marginTop10 and BottomLine. The
     * friend row is added only when a school id is set, so row positions shift, and dispatch
     * therefore goes by key, not by position.
     */
    private DataResult initListViewData() {
        DataResult result = new DataResult();

        DataItem item1 = new DataItem();
        item1.setBool("baby", true);
        item1.setString("title", "我的宝宝");
        // 有学校时画分隔线
        if (!TextUtils.isEmpty(UserInfo.getSchoolId())) {
            item1.setBool("BottomLine", true);
        }
        item1.setInt("resId", R.drawable.mine_baby_icon);
        result.addItem(item1);

        // 有学校时才显示亲友圈
        if (!TextUtils.isEmpty(UserInfo.getSchoolId())) {
            DataItem item7 = new DataItem();
            item7.setBool("friend", true);
            item7.setString("title", "亲友圈");
            item7.setInt("resId", R.drawable.mine_friend_icon);
            result.addItem(item7);
        }

        DataItem item2 = new DataItem();
        item2.setBool("integral", true);
        item2.setString("title", "我的积分");
        item2.setBool("marginTop10", true);
        item2.setBool("BottomLine", true);
        item2.setInt("resId", R.drawable.mine_integration_icon);
        result.addItem(item2);

        DataItem item3 = new DataItem();
        item3.setBool("collect", true);
        item3.setString("title", "我的收藏");
        item3.setInt("resId", R.drawable.mine_collect_icon);
        result.addItem(item3);

        DataItem item4 = new DataItem();
        item4.setBool("feedback", true);
        item4.setString("title", "意见反馈");
        item4.setBool("marginTop10", true);
        item4.setBool("BottomLine", true);
        item4.setInt("resId", R.drawable.mine_retroaction_icon);
        result.addItem(item4);

        DataItem item5 = new DataItem();
        item5.setBool("shareapp", true);
        item5.setBool("BottomLine", true);
        item5.setString("title", "给好友分享课外表");
        item5.setInt("resId", R.drawable.mine_share_icon);
        result.addItem(item5);

        DataItem item6 = new DataItem();
        item6.setBool("openmarketdetail", true);
        item6.setString("title", "喜欢我们咩？打分鼓励下吧~");
        item6.setInt("resId", R.drawable.mine_like_icon);
        result.addItem(item6);

        DataItem item8 = new DataItem();
        item8.setBool("settings", true);
        item8.setString("title", "设置");
        item8.setBool("marginTop10", true);
        item8.setInt("resId", R.drawable.mine_option_icon);
        result.addItem(item8);
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Leaves the click alone unless parent is a DataListView, so the lookup below happens only
        // in that case.
        if (parent instanceof DataListView) {
            DataListView listView = (DataListView) parent;
            // The keys are tested in a fixed order and the first true one acts; since each row
            // sets exactly one of these keys, that is the row's own action. A row with none of
            // them does nothing.
            DataItem item = listView.getDataItem(position);
            if (item.getBool("baby")) {//我的宝宝
                ChildrenHomeActivity.showMyChildrenList(getActivity());
            } else if(item.getBool("friend")) {//亲友圈
                MineFamilyHomeActivity.showMineRelativesCircleHomeActivity(mFragmentActivity);
            } else if(item.getBool("integral")) {//我的积分
                IntegralHomeActivity.showIntegralHomeActivity(mFragmentActivity);
            } else if (item.getBool("collect")) { // 我的收藏
                Tips.showAlert("我的收藏正在开发");
            } else if (item.getBool("feedback")) { // 意见反馈
                MineFeedbackActivity.showFeedbackActivity(getActivity(), UserInfo.getClassId());
            }else if (item.getBool("shareapp")) { // 给好友分享课外表
                MineAppShareActivity.showShareActivity(getActivity());
            }else if (item.getBool("openmarketdetail")) { // 喜欢我们咩？打分鼓励下吧~
                openMarketDetail();
            }else if (item.getBool("settings")) { // 设置
                MineSettingsActivity.showSettingsActivity(getActivity());
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The login check comes first, so while no user is logged in every button leads to the
        // login screen.
        if (!UserInfo.hasLogined()) {
            UserLoginActivity.showLoginActivity(getActivity());
        } else if (v == mClickViewUserInfo) {// 修改个人资料
            MineModifyBasicInfoActivity.showModifyBasicInfo(getActivity());
        } else if(v == mClickViewMyInsuance){ // 我的保险
            if(!UserInfo.hasLogined()){
                UserLoginActivity.showLoginActivity(getActivity());
            }else {
                InsuranceListActivity.showInsuranceListActivity(getActivity());
            }
        } else if(v == mClickViewMyOrders){ // 我的订单
            MineMyOrdersActivity.showMyOrdersActivity(getActivity());
        } else if(v == mClickViewMyFriends){ // 我的亲友圈
            MineContactsActivity.showMineContactsActivity(getActivity());
        }
    }

    /**
     * Fetches the user's profile in the background; onPreExecute shows a placeholder name and
     * hides the phone while the call runs.
     */
    private class GetUserInfoTask extends SilentTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUserName.setText("课外表用户");
            mUserPhone.setVisibility(View.GONE);
        }
        @Override
        protected DataResult doInBackground(String... params) {
            final DataResult result = ApiUser.getUserInfo();
            return result;
        }
        protected void onTaskFinished(final DataResult result) {
            // A result from a task that mRefreshDataTask no longer holds is dropped; clearing the
            // field lets the next onResume start a new fetch.
            if (mRefreshDataTask == this) {
                mRefreshDataTask = null;
                mUserPhone.setVisibility(View.VISIBLE);
                // On error the header falls back to the placeholder name, an unknown phone and the
                // default avatar, and the success flag stays false so the next resume retries.
                if (result.hasError) {
                    mIsGetUserinfoSuccessed = false;
                    mUserPhone.setText("手机: 未知");
                    mUserName.setText("课外表用户");
                    Picasso.with(mFragmentActivity)
                            .load(R.drawable.mine_mom_circle_headpic_default)
                            .into(mHeadImage);
                }else {
                    String phone = result.detailinfo.getString("phone");
                    mUserPhone.setText("手机: " + phone);
                    // A fetch counts as successful only with a non-empty phone; otherwise the next
                    // resume fetches again.
                    mIsGetUserinfoSuccessed = !TextUtils.isEmpty(phone);
                    if(TextUtils.isEmpty(result.detailinfo.getString("nickName"))){
                        String replcephone;
                        // With no nickname, a phone longer than 10 characters is masked by keeping
                        // characters 0–2 and 7 onward, so "12345678901" becomes "123****8901";
                        // shorter numbers are shown in full.
                        if(phone.length()> 10){
                            replcephone = phone.substring(0, 3) +
                                    "****" + phone.substring(7, phone.length());
                            mUserName.setText(replcephone);
                        }else{
                            mUserName.setText(phone);
                        }
                    }else {
                        mUserName.setText(result.detailinfo.getString("nickName"));
                    }
                    if(!TextUtils.isEmpty(result.detailinfo.getString("headImgUrl"))) {
                        // A non-empty avatar URL is saved through UserInfo.saveHeadPic, then
                        // loaded, cropped to a circle at the default head-picture size, with a
                        // placeholder while it loads and the default avatar if loading fails.
                        UserInfo.saveHeadPic(result.detailinfo.getString("headImgUrl"));
                        Picasso.with(mFragmentActivity).load(result.detailinfo.getString("headImgUrl"))
                                .transform(new MaxInnerCircleTransformation())
                                .resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP)).centerCrop()
                                .placeholder(R.drawable.common_image_circle_placeholder)
                                .error(R.drawable.mine_mom_circle_headpic_default)
                                .into(mHeadImage);
                    }else {
                        // With no avatar URL the default picture is shown, and nothing is saved
                        // through UserInfo.saveHeadPic.
                        Picasso.with(mFragmentActivity)
                                .load(R.drawable.mine_mom_circle_headpic_default)
                                .into(mHeadImage);
                    }
                }
            }
        }
    }

}
