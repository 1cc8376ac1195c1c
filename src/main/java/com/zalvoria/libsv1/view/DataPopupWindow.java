/*
 * A popup menu of titled actions with optional icons, shown as a list. Actions are collected
 * through addAction, and any change to the actions, the cell class or the item width sets a dirty
 * flag. Each show method first calls populateActions, which rebuilds the list's data only while
 * that flag is set and then clears it. The rows carry only their index, and each cell reads its
 * title and icon from the shared action list by position. A tap inside range dismisses the popup,
 * then passes the action and its position to the listener.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataCell;

import java.util.ArrayList;

public class DataPopupWindow extends PopupWindow {
    protected Context mContext;
    private DataListView mListView;
    /**
     * Gap in pixels kept between the popup and the right screen edge by showAsRightDropDown.
     */
    private int mPopupPadding = 10;
    /**
     * Item width in pixels; 0 or less leaves the list at the width its layout gives it.
     */
    protected int mMenuItemWidth = 0;
    protected Class<?> mMenuCellClass;
    /**
     * Set by any change that affects the list's content or size; cleared by populateActions once
     * it rebuilds.
     */
    protected boolean mIsDirty;
    protected ArrayList<DataPopupItem> mActionItems = new ArrayList<DataPopupItem>();

    public static class DataPopupItem {
        public Drawable drawable = null;
        public String title = "";
        public Object tag = null;
        /**
         * Stays 0 when the item is built from a Drawable.
         */
        public int drawableId = 0;

        public DataPopupItem(int aTitleStringId, int aDrawableId) {
            title = AppMain.getApp().getString(aTitleStringId);
            drawableId = aDrawableId;
            // Id 0 means no icon.
            if (aDrawableId != 0) {
                drawable = AppMain.getApp().getResources().getDrawable(aDrawableId);
            } else {
                drawable = null;
            }
        }

        public DataPopupItem(String aTitle, int aDrawableId) {
            title = aTitle;
            drawableId = aDrawableId;
            if (aDrawableId != 0) {
                drawable = AppMain.getApp().getResources().getDrawable(aDrawableId);
            } else {
                drawable = null;
            }
        }

        public DataPopupItem(String aTitle, Drawable aDrawable) {
            drawable = aDrawable;
            title = aTitle;
        }
    }

    public static class PopupMenuCell extends DataCell {

        protected ArrayList<DataPopupItem> mActionItems = new ArrayList<DataPopupItem>();
        protected TextView mTextView;
        protected View mTopLine;

        /**
         * Holds the list it is given by reference; bindData indexes into it with mPosition.
         */
        public PopupMenuCell(ArrayList<DataPopupItem> items) {
            mActionItems = items;
        }

        @Override
        public int getCellViewLayoutID() {
            return R.layout.base_popup_item;
        }

        @Override
        public void bindView() {
            mTextView = (TextView) findViewById(R.id.popup_item_text);
            mTextView.setTextColor(getContext().getResources().getColor(android.R.color.white));
            mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mTextView.setSingleLine(true);
            mTopLine = findViewById(R.id.item_top_line);
        }

        @Override
        public void bindData() {
            // mPosition has to fall within the list; populateActions builds exactly one row per
            // action.
            DataPopupItem item = mActionItems.get(mPosition);
            if (mTopLine != null) {
                // The separator above a row is hidden for the first row only.
                mTopLine.setVisibility(mPosition < 1 ? View.GONE : View.VISIBLE);
            }
            mTextView.setText(item.title);
            // Both branches set the padding and the drawables, so whatever a cell showed before is
            // replaced.
            if (item.drawable == null) {
                mTextView.setCompoundDrawablePadding(0);
                mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                mTextView.setCompoundDrawablePadding(10);
                mTextView.setCompoundDrawablesWithIntrinsicBounds(item.drawable, null, null, null);
            }
        }
    }

    public static interface OnItemClickListener {
        public void onItemClick(DataPopupWindow dialog, DataPopupItem item, int position);
    }

    protected Drawable mCellSelector;
    protected OnItemClickListener mItemClickListener;

    public static DataPopupWindow build() {
        return new DataPopupWindow(AppMain.getApp());
    }

    public DataPopupWindow(Context context) {
        this(context, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public DataPopupWindow(Context context, int width, int height) {
        this(context, width, height, R.layout.base_popup_window);
    }

    /**
     * setupViews is called from here, before any subclass field initializers run, so an override
     * can only rely on fields that have no initializer.
     */
    public DataPopupWindow(Context context, int width, int height, int layoutID) {
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(mContext).inflate(layoutID, null));
        setupViews();
    }


    protected void setupViews() {
        mListView = (DataListView) getContentView().findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Positions outside the action list are ignored; dismiss() comes first, so the
                // listener runs after the popup has been dismissed.
                if (index >= 0 && mActionItems.size() > index) {
                    dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(DataPopupWindow.this, mActionItems.get(index), index);
                    }
                }
            }
        });
    }

    /**
     * PopupWindow显示在view下方，靠屏幕右侧
     */
    public void showAsRightDropDown(@NonNull View view) {
        int windowPos[] = new int[2];
        view.getLocationOnScreen(windowPos);
        Rect anchorRect = new Rect();
        anchorRect.set(windowPos[0], windowPos[1],
                windowPos[0] + view.getWidth(), windowPos[1] + view.getHeight());
        // The x position keeps the whole popup inside the right edge, and y is the bottom edge of
        // the anchor. With WRAP_CONTENT, getWidth() returns a negative constant, so the content is
        // measured instead.
        populateActions();
        // Populating first makes the measurement match the current actions; the later
        // showAtLocation call repeats populateActions but finds the flag clear. Example: a 1080 px
        // screen, padding 10 and a 300 px popup put the left edge at 770.
        int popupWidth = getWidth();
        if (popupWidth < 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            getContentView().measure(spec, spec);
            popupWidth = getContentView().getMeasuredWidth();
        }
        showAtLocation(view, Gravity.NO_GRAVITY, DeviceUtil.getScreenPixelsWidth() - mPopupPadding - popupWidth, anchorRect.bottom);
    }

    /**
     * A plain drop-down below the anchor, aligned with its left edge as PopupWindow places it by
     * default.
     */
    public void showAsLeftDropDown(@NonNull View view) {
        showAsDropDown(view);
    }

    @Override
    public void showAsDropDown(@NonNull View anchor, int xoff, int yoff, int gravity) {
        // Each show variant populates first; if one variant leads into another, only the first
        // call rebuilds, because it clears the flag.
        populateActions();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAsDropDown(@NonNull View anchor) {
        populateActions();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(@NonNull View anchor, int xoff, int yoff) {
        populateActions();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(@NonNull View parent, int gravity, int x, int y) {
        populateActions();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 默认PopupWindow显示屏幕中间位置
     */
    public void showInView(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Takes a DataCell subclass; null falls back to PopupMenuCell at the next rebuild.
     */
    public DataPopupWindow setMenuCellClass(Class<?> aClass) {
        mMenuCellClass = aClass;
        mIsDirty = true;
        return this;
    }

    /**
     * Marks the list dirty so the next show applies the new width.
     */
    public DataPopupWindow setMenuItemPixelWidth(int width) {
        mMenuItemWidth = width;
        mIsDirty = true;
        return this;
    }

    public DataPopupWindow setMenuItemDpWidth(int width) {
        mMenuItemWidth = DeviceUtil.dip2px(width);
        mIsDirty = true;
        return this;
    }

    /**
     * Each row holds only its index: three actions give three rows with index 0, 1 and 2, and the
     * cell class receives the action list to read titles and icons from.
     */
    protected synchronized void populateActions() {
        if (mIsDirty) {
            mIsDirty = false;
            DataResult results = new DataResult();
            for (int i = 0; i < mActionItems.size(); i++) {
                DataItem item = new DataItem();
                item.setInt("index", i);
                results.addItem(item);
            }
            if (mMenuCellClass != null) {
                mListView.setDataCellClass(mMenuCellClass, mActionItems);
            } else {
                mListView.setDataCellClass(PopupMenuCell.class, mActionItems);
            }
            if (mMenuItemWidth > 0) {
                ViewGroup.LayoutParams lp = mListView.getLayoutParams();
                lp.width = mMenuItemWidth;
                mListView.setLayoutParams(lp);
            }
            // Without a custom selector a transparent one is set, so a tapped row shows no
            // highlight.
            if (mCellSelector == null) {
                mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            } else {
                mListView.setSelector(mCellSelector);
            }
            mListView.setupData(results);
        }
    }

    /**
     * 中心内容距离屏幕两侧的距离，用于右下角布局计算
     */
    public DataPopupWindow setPopupPadding(int popupPadding) {
        this.mPopupPadding = popupPadding;
        return this;
    }

    public DataPopupWindow addAction(String title, Drawable titleIcon) {
        DataPopupItem action = new DataPopupItem(title, titleIcon);
        return addAction(action);
    }

    public DataPopupWindow addAction(int titleId) {
        DataPopupItem action = new DataPopupItem(titleId, 0);
        return addAction(action);
    }

    /**
     * Null selects the Drawable constructor, so the item has no icon and drawableId 0.
     */
    public DataPopupWindow addAction(String title) {
        DataPopupItem action = new DataPopupItem(title, null);
        return addAction(action);
    }

    public DataPopupWindow addAction(int titleId, int drawableId) {
        DataPopupItem action = new DataPopupItem(titleId, drawableId);
        return addAction(action);
    }

    public DataPopupWindow addAction(String title, int drawableId) {
        DataPopupItem action = new DataPopupItem(title, drawableId);
        return addAction(action);
    }

    /**
     * Null is ignored and leaves the dirty flag as it was.
     */
    public DataPopupWindow addAction(DataPopupItem action) {
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }

        return this;
    }

    /**
     * When the list is already empty nothing is marked dirty, so no rebuild follows.
     */
    public DataPopupWindow cleanAction() {
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
        return this;
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    public DataPopupItem getPopupItem(int position) {
        return position >= 0 && position < mActionItems.size() ? mActionItems.get(position) : null;
    }

    public DataPopupWindow setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
        return this;
    }
}
