/*
 * A horizontal tab strip: a nested builder collects tab titles, colors and a start index, then
 * into() fills a BaseTabBar with one equal-width inflated tab per item, a thin full-width bottom
 * line and a thicker slider bar under the chosen tab. The builder writes the slider, line and text
 * colors straight into the bar's private fields, so setTabSelected and the click path only do
 * anything after into() has run. Child order matters: tabs take indices 0 to n-1, the bottom line
 * is n and the slider is n+1, and the focus loop and index checks depend on that order. A tap
 * slides the slider, recolors the titles when the slide ends, and then calls the listener.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class BaseTabBar extends RelativeLayout {

    /**
     * The slider view that moves under the selected tab; it is null until into() runs, and
     * setTabSelected returns early while it is null.
     */
    private View mTabSlider;
    private View mBottomLine;
    /**
     * Left edge the slider was last sent to; executeAnimation compares against it, so tapping the
     * tab already under the slider starts no animation and leaves the colors as they are.
     */
    private int mTabSliderLastX;

    /**
     * Colors applied to every title that is not focused, built by into() from the focus color and
     * the normal color.
     */
    private android.content.res.ColorStateList mTextNormalColor;
    private int mTextFocusColor;

    /**
     * Values for one tab; addTab fills title, data and id, while addTabItems fills only title and
     * titleId, leaving data null and id 0.
     */
    public static class BaseTabBarItem {
        public String title;
        public String titleId;
        public Object data;
        public int id;
    }

    /**
     * Called after a tap has started the slider animation, with the tapped item and its zero-based
     * position.
     */
    public static interface OnItemClickListener {
        public void onItemClick(BaseTabBar tabBar, BaseTabBarItem item, int position);
    }

    /**
     * Collects settings and items without touching any bar until into(); the same builder can be
     * applied again because into() clears the bar first.
     */
    public static class BaseTabBarBuilder {

        private OnItemClickListener mOnItemClickListener;
        private List<BaseTabBarItem> mTabItems = new ArrayList<>();
        /**
         * Defaults used when no setter is called; the String overloads below go through
         * Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
         */
        private int mTextFocusColor = Color.parseColor("#146fdb");
        private int mSliderLineColor = Color.parseColor("#3BC0B6");
        private int mTextColor = Color.parseColor("#9b9ba7");
        private int mTextFocusBgColor = Color.parseColor("#603BC0B6");
        private Context mContext;
        //默认
        private int mSelectedIndex = 0;
        /**
         * Zero or less means the screen width is split among the tabs instead.
         */
        private int mTabBarMaxWidth = 0;

        public BaseTabBarBuilder(Context context) {
            mContext = context;
        }

        /**
         * Out-of-range values are not rejected here; into() falls back to tab 0 for them.
         */
        public BaseTabBarBuilder setSelectedIndex(int index) {
            mSelectedIndex = index;
            return this;
        }

        public BaseTabBarBuilder setTabBarMaxWidth(int width) {
            mTabBarMaxWidth = width;
            return this;
        }

        public BaseTabBarBuilder setTextFocusColor(int color) {
            mTextFocusColor = color;
            return this;
        }

        public BaseTabBarBuilder setTextFocusColor(String colorString) {
            return setTextFocusColor(Color.parseColor(colorString));
        }

        public BaseTabBarBuilder setSliderLineColor(int color) {
            mSliderLineColor = color;
            return this;
        }

        public BaseTabBarBuilder setSliderLineColor(String colorString) {
            return setSliderLineColor(Color.parseColor(colorString));
        }

        public BaseTabBarBuilder setTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public BaseTabBarBuilder setTextColor(String colorString) {
            return setTextColor(Color.parseColor(colorString));
        }

        public BaseTabBarBuilder setTextFocusBgColor(int color) {
            mTextFocusBgColor = color;
            return this;
        }

        public BaseTabBarBuilder setTextFocusBgColor(String colorString) {
            return setTextFocusBgColor(Color.parseColor(colorString));
        }

        /**
         * The string resource id also becomes the item's id, so a listener can match on it.
         */
        public BaseTabBarBuilder addTab(int title) {
            return addTab(title, null, title);
        }

        public BaseTabBarBuilder addTab(int title, Object data) {
            return addTab(title, data, title);
        }

        public BaseTabBarBuilder addTab(int title, Object data, int id) {
            return addTab(mContext.getString(title), data, id);
        }

        /**
         * String titles get id 0, so such tabs are told apart by position or data.
         */
        public BaseTabBarBuilder addTab(String title) {
            return addTab(title, null, 0);
        }

        public BaseTabBarBuilder addTab(String title, Object data) {
            return addTab(title, data, 0);
        }

        public BaseTabBarBuilder addTab(String title, Object data, int id) {
            BaseTabBarItem item = new BaseTabBarItem();
            // Null or empty titles become an empty string before they reach setText.
            item.title = TextUtils.isEmpty(title) ? "" : title;
            item.data = data;
            item.id = id;
            mTabItems.add(item);
            return this;
        }

        /**
         * Each row's "title" and "id" strings become title and titleId; data stays null and id
         * stays 0. A null result adds nothing.
         */
        public BaseTabBarBuilder addTabItems(DataResult items) {
            if (items != null) {
                for (int i = 0; i < items.getItemsCount(); i++) {
                    DataItem item = items.getItem(i);
                    BaseTabBarItem barItem = new BaseTabBarItem();
                    barItem.title = item.getString("title");
                    barItem.titleId = item.getString("id");
                    mTabItems.add(barItem);
                }
            }
            return this;
        }

        public BaseTabBarBuilder setOnItemClickListener(OnItemClickListener l) {
            mOnItemClickListener = l;
            return this;
        }

        /**
         * With no items it returns at once and leaves whatever the bar already shows.
         */
        public void into(final BaseTabBar tabBar) {
            if (mTabItems.size() < 1) {
                return;
            }
            if (tabBar.getChildCount() > 0) {
                tabBar.removeAllViews();
            }
            // Integer division drops the remainder: 1080 px over 7 tabs gives 154 px each, with 2
            // px left over at the right.
            int tabWidth = ((mTabBarMaxWidth > 0 ? mTabBarMaxWidth : DeviceUtil.getScreenPixelsWidth(mContext)) / mTabItems.size());
            int lastViewId = -1;
            for (int i = 0; i < mTabItems.size(); i++) {
                final int position = i;
                final BaseTabBarItem item = mTabItems.get(position);
                View view = LayoutInflater.from(mContext).inflate(R.layout.base_tab_bar_item, null);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(tabWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The first tab gets no RIGHT_OF rule and sits at the left edge; each later tab is
                // chained to the previous tab's generated id.
                if (lastViewId > 0) {
                    rlp.addRule(RelativeLayout.RIGHT_OF, lastViewId);
                }
                view.setId(ViewUtil.generateViewId());
                lastViewId = view.getId();
                view.setLayoutParams(rlp);
                // The divider inside the first tab is hidden so that dividers appear only between
                // tabs.
                if (position == 0) {
                    view.findViewById(R.id.tab_item_split).setVisibility(View.INVISIBLE);
                }
                final TextView titleView = (TextView) view.findViewById(R.id.tab_item_title);
                ViewUtil.width(titleView).setPressedBgColor(mTextFocusBgColor);
                titleView.setText(item.title);

                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The slide starts before the listener runs; the title colors change
                        // later, when the animation ends.
                        tabBar.executeAnimation(position, titleView);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(tabBar, item, position);
                        }
                    }
                });
                tabBar.addView(view);
            }

            // 设置下划线
            View bottomLine = new View(mContext);
            // A 1 px line across the full width, added after the tabs so it takes child index n.
            RelativeLayout.LayoutParams blrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            blrlp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomLine.setLayoutParams(blrlp);
            ViewUtil.width(bottomLine).setBackgroundColor(mSliderLineColor);
            tabBar.addView(bottomLine);

            // 设置滑动头
            View sliderBar = new View(mContext);
            // Same width as one tab and added last, so it is drawn over the bottom line and is the
            // one child setItemFocus leaves out.
            RelativeLayout.LayoutParams bgrlp = new RelativeLayout.LayoutParams(tabWidth, DeviceUtil.dip2px(mContext, 4));
            bgrlp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            sliderBar.setLayoutParams(bgrlp);
            ViewUtil.width(sliderBar).setBackgroundColor(mSliderLineColor);
            tabBar.addView(sliderBar);

            tabBar.mBottomLine = bottomLine;
            tabBar.mTabSlider = sliderBar;
            tabBar.mTextNormalColor = ViewUtil.buildPressedListColor(mTextFocusColor, mTextColor);
            tabBar.mTextFocusColor = mTextFocusColor;
            // An index outside 0 to n-1 falls back to the first tab: with 3 tabs, index 5 selects
            // tab 0.
            tabBar.setTabSelected((mSelectedIndex > -1 && mSelectedIndex < mTabItems.size()) ? mSelectedIndex : 0);
        }
    }

    public BaseTabBar(Context context) {
        super(context);
        init(context);
    }

    public BaseTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor lands here; in the layout editor three sample tabs are built so the
     * preview shows a filled bar.
     */
    private void init(Context context) {
        ViewUtil.width(this).setBackgroundColor("#F2F2F2");
        if (isInEditMode()) {
            with(context).addTab("标题栏1").addTab("标题栏2").addTab("标题栏3").into(this);
        }
    }

    public static BaseTabBarBuilder with(Context context) {
        return new BaseTabBarBuilder(context);
    }

    /**
     * Moves the slider with a short 50 ms animation and sets the title colors at once, not after
     * the animation as a tap does.
     */
    public BaseTabBar setTabSelected(int index) {
        if (getChildCount() < 2 || mTabSlider == null) {
            return this;
        }
        // Negative values, and values at or above getChildCount() - 1, become 0.
        index = index < getChildCount() - 1 && index >= 0 ? index : 0;
        final View alignView = getChildAt(index);
        if (alignView == null) {
            return this;
        }

        View titleView = alignView.findViewById(R.id.tab_item_title);
        if (titleView != null && titleView instanceof TextView) {
            // Posted so the left edge is read after layout; straight after into() the tabs have
            // not been laid out yet and getLeft() would still be 0.
            alignView.post(new Runnable() {
                @Override
                public void run() {
                    mTabSliderLastX = alignView.getLeft();
                    ViewPropertyAnimator.animate(mTabSlider).setDuration(50).x(mTabSliderLastX);
                }
            });
            this.setItemFocus((TextView) titleView);
        }
        return this;
    }

    /**
     * Reads the tapped tab's current left edge and animates the slider there over 100 ms; the
     * tapped title gets the focus color only once the slide ends.
     */
    private void executeAnimation(int index, final TextView button) {

        int currentAnimationX = getChildAt(index).getLeft();
        if (currentAnimationX != mTabSliderLastX) {
            mTabSliderLastX = currentAnimationX;

            ViewPropertyAnimator.animate(mTabSlider).setDuration(100).x(currentAnimationX).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setItemFocus(button);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Runs over every child except the last one, the slider; the bottom line has no title view and
     * is passed over. All other titles get the normal colors, then the given title gets the focus
     * color.
     */
    private void setItemFocus(TextView button) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            View view = getChildAt(i);
            View titleView = view.findViewById(R.id.tab_item_title);
            if (titleView != null && titleView instanceof TextView) {
                setItemUnFocus((TextView) titleView, button);
            }
        }
        button.setTextColor(mTextFocusColor);
    }

    /**
     * Leaves the focused title alone so it is not switched to the normal colors.
     */
    private void setItemUnFocus(TextView item, TextView focusedItem) {
        if (item != focusedItem) {
            item.setTextColor(mTextNormalColor);
        }
    }


}
