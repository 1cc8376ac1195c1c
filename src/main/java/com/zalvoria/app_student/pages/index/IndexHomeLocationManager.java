/*
 * Decides which community (business id and name) the home page shows and reports it to a
 * LocationListener. It starts from the cached community or the last known location, requests
 * location updates through a broadcast receiver, and looks up a community for each new location
 * via ApiHome.getBusiness. A community the user picks in BusinessFilterActivity, returned through
 * the host activity's result listener, takes priority over automatic ones. Each change goes
 * through refreshHomePageData, which sets the address label and then calls the listener. The
 * location is a static field shared by all instances and getLocation.
 */
package com.zalvoria.app_student.pages.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zalvoria.app_student.api.ApiHome;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.page.common.BusinessFilterActivity;

/**
 * 位置信息管理类
 */
public class IndexHomeLocationManager {
    /**
     * Shared by every instance; it is set by the receiver and filled lazily by getLocation.
     */
    public static BDLocation mLocation = null;

    private final LocationCacheUtil mCacheUtil = new LocationCacheUtil();

    private TextView mAddrTextView;
    private Receiver mReceiver;
    private IntentFilter mReceiverFilter;
    private LocationListener mLocationListener;
    private String mBusinessId = "", mBusinessValue = "";


    /**
     * Falls back from memory to LocationCacheUtil's saved location, then to BDLocationManager's
     * last location; it may still return null.
     */
    public static BDLocation getLocation() {
        if (mLocation == null) {
            mLocation = new LocationCacheUtil().getLastLocation();
            if (mLocation == null) {
                mLocation = BDLocationManager.getLastLocation();
            }
        }
        return mLocation;
    }

    public IndexHomeLocationManager(View textView) {
        mReceiver = new Receiver();
        mAddrTextView = (TextView) textView;
        mAddrTextView.setTextColor(ViewUtil.buildPressedListColor("#CCCCCC", "#FFFFFF"));
    }

    //初始化整个位置信息类
    public void initLocationManager() {
        //如果当前没有定位
        if (mLocation == null) {
            //获取之前的定位信息
            mLocation = getLocation();
        }

        //获取缓存的城市信息
        DataItem businessInfo = mCacheUtil.getLastCommunity();
        //如果不为空
        if (businessInfo != null) {
            //设置城市信息
            mBusinessId = businessInfo.getString("id");
            // A cached community is reported at once, so the listener gets an id before any new
            // location arrives; without one, the community is looked up from mLocation.
            mBusinessValue = businessInfo.getString("value");

            //刷新UI
            refreshHomePageData(mLocation, mBusinessId, mBusinessValue);
        } else {
            //如果为空应该重新获取
            refreshCommunityInfo();
        }

        // 当定位信息点击跳转区域列表，返回的时候刷新定位状态
        if (mAddrTextView.getContext() instanceof AppHomeActivity) {
            // Only AppHomeActivity and GardenHomeActivity hosts get a result listener, and both
            // branches apply the same logic; in any other host, a pick from the filter screen is
            // not handled here.
            AppHomeActivity appHomeActivity = (AppHomeActivity) mAddrTextView.getContext();
            appHomeActivity.setOnActivityResultListener(new AppHomeActivity.OnActivityResultListener() {
                @Override
                public void back(int requestCode, int resultCode, Intent data) {
                    // Accepts only filter-screen results with a non-empty id and name. The pick is
                    // saved as the user's choice, which later stops refreshCommunityInfo from
                    // switching automatically.
                    if (data != null && data.getExtras() != null && resultCode == BusinessFilterActivity.BUSINESS_FILTER_ACTIVITY_RESULT) {
                        Bundle bundle = data.getExtras();
                        final String businessId = bundle.getString("id");
                        final String businessName = bundle.getString("value");
                        if (!TextUtils.isEmpty(businessId) && !TextUtils.isEmpty(businessName)) {
                            mCacheUtil.setPickedCommunity(businessId, businessName);
                            mBusinessValue = businessName;
                            // Home data reloads only when the id changes; picking the same
                            // community again just updates the label.
                            if (!businessId.equals(mBusinessId)) {
                                mBusinessId = businessId;
                                refreshHomePageData(mLocation, businessId, businessName);
                            } else {
                                //只更新界面
                                mAddrTextView.setText(businessName);
                            }
                        }
                    }
                }
            });
        } else if (mAddrTextView.getContext() instanceof GardenHomeActivity) {
            GardenHomeActivity appHomeActivity = (GardenHomeActivity) mAddrTextView.getContext();
            appHomeActivity.setOnActivityResultListener(new GardenHomeActivity.OnActivityResultListener() {
                @Override
                public void back(int requestCode, int resultCode, Intent data) {
                    if (data != null && data.getExtras() != null && resultCode == BusinessFilterActivity.BUSINESS_FILTER_ACTIVITY_RESULT) {
                        Bundle bundle = data.getExtras();
                        final String businessId = bundle.getString("id");
                        final String businessName = bundle.getString("value");
                        if (!TextUtils.isEmpty(businessId) && !TextUtils.isEmpty(businessName)) {
                            mCacheUtil.setPickedCommunity(businessId, businessName);
                            mBusinessValue = businessName;
                            if (!businessId.equals(mBusinessId)) {
                                mBusinessId = businessId;
                                refreshHomePageData(mLocation, businessId, businessName);
                            } else {
                                //只更新界面
                                mAddrTextView.setText(businessName);
                            }
                        }
                    }
                }
            });
        }

        //地址UIView的点击事件
        mAddrTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the community filter screen, and the pick comes back through the result
                // listener above; the context must be an Activity for this cast.
                BusinessFilterActivity.showBusinessFilterActivity((Activity) mAddrTextView.getContext());
            }
        });
    }

    public synchronized void registerLocationReceiver() {
        // mReceiverFilter also serves as the registered flag, so repeated calls register and
        // request a location only once.
        if (mReceiverFilter == null) {
            mReceiverFilter = new IntentFilter();
            mReceiverFilter.addAction(BDLocationManager.BD_BROADCAST_ACTION);
            AppMain.getApp().registerReceiver(mReceiver, mReceiverFilter);
            // When a live location request cannot be made, an offline one is requested instead.
            if (!BDLocationManager.requestLocation()) {
                BDLocationManager.requestOfflineLocation();
            }
        }
    }

    public synchronized void unregisterLocationReceiver() {
        if (mReceiverFilter != null) {
            AppMain.getApp().unregisterReceiver(mReceiver);
            // Cleared so that a later registerLocationReceiver can register again.
            mReceiverFilter = null;
        }
    }

    //广播接收相关信息（成功时）
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a location extra are ignored.
            BDLocation location = (BDLocation) intent.getParcelableExtra("location");
            if (location != null) {
                mLocation = location;
                refreshCommunityInfo();
            }
        }
    }

    private void refreshCommunityInfo() {
        //根据位置获取业务信息
        new SilentTask() {
            @Override
            protected DataResult doInBackground(String... params) {
                //获取业务信息
                return ApiHome.getBusiness(mLocation.getLatitude(), mLocation.getLongitude());
            }

            @Override
            protected void onTaskFinished(DataResult result) {
                //获取业务信息
                if (!result.hasError) {
                    final String businessId = result.detailinfo.getString("businessId");
                    final String businessValue = result.detailinfo.getString("businessName");
                    // Both fields must be non-empty; the result is then cached as the automatic
                    // community each time, even when the check below does not apply it.
                    if (!TextUtils.isEmpty(businessId) && !TextUtils.isEmpty(businessValue)) {
                        //设置信息
                        mCacheUtil.setAutoCommunity(businessId, businessValue);
                        // Switches only when the id differs and the user has not picked a
                        // community. For example, with community A picked and the location
                        // resolving to B, B is cached but the page stays on A.
                        if (!businessId.equals(mBusinessId) && !mCacheUtil.hasPickedCommunity()) {
                            //重新设置数值并重新刷新ui
                            mBusinessId = businessId;
                            mBusinessValue = businessValue;
                            refreshHomePageData(mLocation, businessId, businessValue);
                        }
                    }
                }
            }
        }.execute();
    }

    //刷新首页接口数据
    private void refreshHomePageData(BDLocation location, String businessId, String businessValue) {
        //刷新数据
        Tips.hiddenWaitingTips();

        // The label uses the community name first, then the street plus street number joined
        // without a space (street "X Road" and number "12" give "X Road12"), then a locating
        // placeholder.
        String addressText = "";
        if (!TextUtils.isEmpty(businessValue)) {
            addressText = businessValue;
        } else if (location != null && !TextUtils.isEmpty(location.getStreet())) {
            addressText = location.getStreet();
            if (!TextUtils.isEmpty(location.getStreetNumber())) {
                addressText += location.getStreetNumber();
            }
        }

        if (TextUtils.isEmpty(addressText)) {
            addressText = "定位中...";
        }

        mAddrTextView.setText(addressText);
        // The listener is optional; without one, only the label updates.
        if (mLocationListener != null) {
            mLocationListener.back(location, businessId, businessValue);
        }
    }

    /**
     * Called on each refresh with the location (possibly null), the community id and the community
     * name.
     */
    public interface LocationListener {
        void back(BDLocation location, String businessId, String businessValue);
    }

    public void setLocationListener(LocationListener listener) {
        mLocationListener = listener;
    }
}
