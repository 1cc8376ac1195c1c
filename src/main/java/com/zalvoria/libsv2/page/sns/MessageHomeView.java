/*
 * Home-page message list that loads message summaries from ApiSns filtered by a message type,
 * shows a type-specific empty cell, and passes item taps to JumpToPageListener. For the
 * "appteacher" product the title opens a picker whose six entries map by position onto
 * mMessageType and reload the list. A broadcast or setDataNeedRefresh only sets a flag; the host
 * must call onResume to act on it and onDestroy to unregister the receiver that initView
 * registers. mCurrentType, mDataNeedRefresh and the empty-button listener are static, so every
 * instance and the static empty cell class share them.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSns;
import com.zalvoria.libsv2.form.TopPopupPicker;
import com.zalvoria.libsv2.page.sns.cell.MessageHomeListCellSelector;
import com.zalvoria.libsv2.page.sns.cell.MessageListEmptyCell;

/**
 * 首页消息列表View
 *
 */
public class MessageHomeView extends LinearLayout implements AdapterView.OnItemClickListener {

    public static final int ALL = 0;
    public static final int GROUP_CHAT = 1;
    public static final int PRIVATE_CHAT = 2;
    /**
     * The negative codes, like the others, go straight to ApiSns.getMsgHome as the type filter.
     */
    public static final int SQUARE = -200;
    public static final int SYSTEM = -100;
    public static final int ORDER = -300;
    /**
     * Static so the static empty cell can read it; the chosen filter therefore carries over to any
     * new instance.
     */
    private static int mCurrentType = ALL;
    private DataListMeasuredView mListView;
    private TopTitleView mTitleView;
    private IntentFilter mReceiverFilter;
    private MessageHomeBroadCastReciever mReceiver = new MessageHomeBroadCastReciever();
    /**
     * Set by the receiver or setDataNeedRefresh and cleared in onResume, which is the only place
     * the list reloads because of it.
     */
    private static boolean mDataNeedRefresh = false;
    public JumpToPageListener mJumpToPageListener;
    private BDLocation mBDLocation;
    /**
     * Index order matches the picker entries added in the title click handler, so a picker
     * position indexes straight into this array.
     */
    private int[] mMessageType = {ALL, GROUP_CHAT, PRIVATE_CHAT, SQUARE, SYSTEM, ORDER};

    /**
     * Static so the static empty cell can reach it; the most recently set listener applies to
     * every instance.
     */
    private static OnNoMessageButtonClick mNoMessageButtonClick;
    public MessageListRefreshedListener mMessageListRefreshedListener;

    /**
     * 消息列表加载成功后回调
     */
    public interface MessageListRefreshedListener {
        /**
         * Called with true after a successful fetch; failed fetches make no call.
         */
        void isRefreshed(boolean isNeedRefreshed);
    }

    public void setMessageListRefreshed(MessageListRefreshedListener messageListRefreshedListener) {
        mMessageListRefreshedListener = messageListRefreshedListener;
    }

    public void setmNoMessageButtonClick(OnNoMessageButtonClick listener) {
        mNoMessageButtonClick = listener;
    }

    public void setmJumpToPageListener(JumpToPageListener jumpToPageListener) {
        this.mJumpToPageListener = jumpToPageListener;
    }

    public TopTitleView getTitleView() {
        return mTitleView;
    }

    public void setCurrentBDLocation(BDLocation BDLocation) {
        this.mBDLocation = BDLocation;
    }

    public interface JumpToPageListener {
        void back(DataItem dataItem);
    }

    public interface OnNoMessageButtonClick {
        void click(int type);
    }

    public MessageHomeView(Context context) {
        super(context);
        initView(context);
    }

    public MessageHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MessageHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context content) {
        // Every constructor runs this. The receiver is registered on the application context, so
        // it outlives the view until onDestroy unregisters it.
        if (mReceiverFilter == null) {
            /**
             * 注册BroadCastReceiver--这个注册需要卸载--OnDestry
             */
            mReceiverFilter = new IntentFilter();
            mReceiverFilter.addAction("action.refresh.message_homepage");
            AppMain.getApp().registerReceiver(mReceiver, mReceiverFilter);

            View mContent = LayoutInflater.from(content).inflate(R.layout.message_home_view, this, true);
            mTitleView = (TopTitleView) mContent.findViewById(R.id.top_title_view);
            mTitleView.hideGoBackButton();
            if ("appteacher".equals(LocalSettings.getProductName())) {
                mTitleView.setTitle("全部消息");
                mTitleView.getAppTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.index_location_name_white_selector, 0);
                LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                mTitleView.getAppTitle().setPadding(DeviceUtil.dip2px(10.0F), 0, DeviceUtil.dip2px(10.0F), 0);
                mTitleView.getAppTitle().setLayoutParams(layoutParams);
                mTitleView.getAppTitle().setCompoundDrawablePadding(DeviceUtil.dip2px(4.0F));
                mTitleView.getAppTitle().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopPopupPicker popupWindow = TopPopupPicker.build();
                        popupWindow.addAction("全部消息").addAction("群聊").addAction("私聊").addAction("广场").addAction("系统").addAction("订单");
                        popupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
                            @Override
                            public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem dataPopupItem, int position) {
                                mTitleView.setTitle(dataPopupItem.title);
                                // For example, tapping "系统" (position 4) sets SYSTEM (-100) and
                                // reloads the list with that filter.
                                mCurrentType = mMessageType[position];
                                mListView.refreshData();
                            }
                        });
                        // Casts the view's context to Activity, so the view must be hosted
                        // directly in an Activity.
                        popupWindow.showInView(((Activity) getContext()).getWindow().getDecorView());
                    }
                });
            } else {
                mTitleView.setTitle("消息");
            }

            mListView = (DataListMeasuredView) mContent.findViewById(R.id.message_home_listview);
            mListView.setDataCellSelector(new MessageHomeListCellSelector());
            mListView.setEmptyCellClass(MyMessageListEmptyCell.class);
            mListView.setScrollEnable(false);
            mListView.setEnableAutoHeight(true);
            mListView.setOnItemClickListener(this);
            mListView.setDataLoader(new DataLoader() {
                @Override
                public DataResult fetchData(DataAdapter dataAdapter, int start, int limit) {
                    // Without a location from setCurrentBDLocation, 0 is sent for both
                    // coordinates.
                    double lng = 0;
                    double lat = 0;
                    if (mBDLocation != null) {
                        lng = mBDLocation.getLongitude();
                        lat = mBDLocation.getLatitude();
                    }
                    DataResult result = ApiSns.getMsgHome(mCurrentType, lng, lat);
                    if (!result.hasError) {
                        // The callback is posted to the list view so the listener runs on that
                        // view's thread.
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMessageListRefreshedListener != null) {
                                    mMessageListRefreshedListener.isRefreshed(true);
                                }
                            }
                        });
                    }
                    return result;
                }
            }, true);
        }
    }


    /**
     * Being a static nested class, it reaches the outer view's state only through its static
     * fields.
     */
    private static class MyMessageListEmptyCell extends MessageListEmptyCell {
        @Override
        public void bindView() {
            super.bindView();
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNoMessageButtonClick != null) {
                        // The type sent comes from the list's detailinfo, not from mCurrentType.
                        mNoMessageButtonClick.click(mAdapter.getDataList().detailinfo.getInt("type"));
                    }
                }
            });
        }

        @Override
        public void bindData() {
            super.bindData();
            // The system, square and order filters hide the button and name the empty category;
            // all other types show a generic text and show the button except in the "appteacher"
            // product.
            if (mCurrentType == SYSTEM) {
                mButton.setVisibility(GONE);
                mTextView.setText("您还没有系统信息");
            } else if (mCurrentType == SQUARE) {
                mButton.setVisibility(GONE);
                mTextView.setText("您还没有广场信息");
            } else if (mCurrentType == ORDER) {
                mButton.setVisibility(GONE);
                mTextView.setText("您还没有订单信息");
            } else {
                mTextView.setText("当前没有信息");
                if ("appteacher".equals(LocalSettings.getProductName())) {
                    mButton.setVisibility(GONE);
                } else {
                    mButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks from any other adapter view using this listener.
        if (parent == mListView) {
            DataItem dataItem = mListView.getDataItem(position);
            if (mJumpToPageListener != null) {
                mJumpToPageListener.back(dataItem);
            }
        }
    }

    /**
     * The host must call this; a refresh request is held until then and triggers at most one
     * reload.
     */
    public void onResume() {
        if (mDataNeedRefresh) {
            mDataNeedRefresh = false;
            mListView.refreshData();
        }
    }

    public static void setDataNeedRefresh() {
        mDataNeedRefresh = true;
    }

    /**
     * Clearing the filter lets a later initView call register the receiver again.
     */
    public void onDestroy() {
        AppMain.getApp().unregisterReceiver(mReceiver);
        mReceiverFilter = null;
    }


    private class MessageHomeBroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only marks the data stale; the list reloads on the next onResume.
            if (intent != null) {
                mDataNeedRefresh = true;
            }
        }
    }


}
