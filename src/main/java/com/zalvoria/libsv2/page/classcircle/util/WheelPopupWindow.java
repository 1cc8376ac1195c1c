/*
 * A popup window holding a WheelView picker. A DataResult given through setupData becomes a list
 * of nickName strings, which fill the wheel each time the popup is shown centred on screen. Cancel
 * dismisses the popup; confirm passes the wheel's selected index and text to the registered
 * listener. setupData must come before showATopDropDown, because initData reads mData at show
 * time.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * - 描述：滚轮选择器弹出框
 */

public class WheelPopupWindow extends DataPopupWindow {
    /**
     * Read only by initData, so a new value takes effect at the next show.
     */
    private DataResult mData = null;
    private WheelView mWheelView = null;
    private OnClickConfirmedListener mOnClickConfirmedListener;

    public WheelView getmWheelView() {
        return mWheelView;
    }

    public OnClickConfirmedListener getmOnClickConfirmedListener() {
        return mOnClickConfirmedListener;
    }

    public void setmOnClickConfirmedListener(OnClickConfirmedListener mOnClickConfirmedListener) {
        this.mOnClickConfirmedListener = mOnClickConfirmedListener;
    }

    public WheelPopupWindow(Context context) {
        // Both dimensions default to MATCH_PARENT, so the popup covers the window.
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public WheelPopupWindow(Context context, int width, int height) {
        this(context, width, height, R.layout.wheel_view);
    }

    public WheelPopupWindow(Context context, int width, int height, int view) {
        super(context, width, height, view);
        setFocusable(true);//点击其他地方其他控件无法获得焦点
        setTouchable(true);//true可以触摸
        setOutsideTouchable(false);//点击其他地方无效
        setWidth(width);
        setHeight(height);
        // A ColorDrawable of 0x000000 has alpha zero, so the background is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0x000000));
        // Replaces any content view set by the superclass constructor, so setupViews must run
        // after this line to find the views.
        setContentView(LayoutInflater.from(mContext).inflate(view, null));
        setupViews();
    }

    public static WheelPopupWindow build() {
        // Uses the application context from AppMain rather than an activity.
        return new WheelPopupWindow(AppMain.getApp());
    }

    public void setupData(DataResult data) {
        mData = data;
    }

    @Override
    protected void setupViews() {
        mWheelView = (WheelView) getContentView().findViewById(R.id.wheel_view_wv);
        //滚轮选中回调事件
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            // Does nothing; the chosen value is read from the wheel only when confirm is pressed.
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
        //取消
        getContentView().findViewById(R.id.back_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        //确定
        getContentView().findViewById(R.id.confirm_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClickConfirmedListener != null) {
                            // The popup is not dismissed here, so the listener decides whether to
                            // close it.
                            mOnClickConfirmedListener.clickConfirm(mWheelView.getSeletedIndex(), mWheelView.getSeletedItem());
                        }
                    }
                });
    }

    public interface OnClickConfirmedListener {
        public void clickConfirm(int index, String name);
    }

    /**
     * Each item adds exactly one entry, so list positions match DataResult indexes; an item with
     * an empty nickName yields an empty string. For example, items with nickNames A, empty and C
     * give A, "", C.
     */
    private void initData() {
        List<String> mList = new ArrayList<>();
        // A null or empty mData leaves the list empty, and the wheel gets no items.
        if (mData != null && mData.getItemsCount() > 0) {
            for (int i = 0; i < mData.getItemsCount(); i++) {
                DataItem it = mData.getItem(i);
                String name = "";
                if (!TextUtils.isEmpty(it.getString("nickName"))) {
                    name = it.getString("nickName");
                }
                mList.add(name);
            }
        }
        // Looked up again even though setupViews already set it; setOffset runs before setItems.
        mWheelView = (WheelView) getContentView().findViewById(R.id.wheel_view_wv);
        mWheelView.setOffset(2);
        mWheelView.setItems(mList);
    }

    /**
     * 显示弹出框
     */
    public void showATopDropDown(@NonNull View anchor) {
        // Rebuilds the wheel items on every show, so the latest setupData is used.
        initData();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Only the anchor's window is used; Gravity.CENTER with zero offsets puts the popup in the
        // middle wherever the anchor sits.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
