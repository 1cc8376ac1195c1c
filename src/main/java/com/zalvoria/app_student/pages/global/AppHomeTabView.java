/*
 * Draws the four-button home tab bar and keeps one button selected. It reports each tapped
 * button's ID to a listener. A tap moves the selection first and then notifies the listener, so
 * the selection already matches by then. The index and square badges are hidden at setup. Only the
 * message badge can be toggled afterwards.
 */
package com.zalvoria.app_student.pages.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;

public class AppHomeTabView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the ID of the tapped view, which onClick passes through unchanged.
     */
    public interface onHomeTabClickListener {
        void onHomeTabClick(int viewId);
    }

    private View mLayout;
    private LayoutInflater mInflater;
    private onHomeTabClickListener mOnHomeTabClickListener = null;
    private Button mBtnIndex;
    private Button mBtnSquare;
    private Button mBtnMessage;
    private Button mBtnMine;

    private TextView mPopIndex;
    private TextView mPopSquare;
    private TextView mPopMessage;

    public AppHomeTabView(Context context) {
        super(context);
        initView(context);
    }

    public AppHomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppHomeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this. All badges start hidden and the home button starts selected.
     */
    private void initView(Context context) {

        mInflater = LayoutInflater.from(context);
        mLayout = mInflater.inflate(R.layout.app_home_tabview, this, true);

        mBtnIndex = (Button) mLayout.findViewById(R.id.app_home_tabhost_home);
        mBtnIndex.setOnClickListener(this);

        mBtnSquare = (Button) mLayout.findViewById(R.id.app_home_tabhost_square);
        mBtnSquare.setOnClickListener(this);

        mBtnMessage = (Button) mLayout.findViewById(R.id.app_home_tabhost_message);
        mBtnMessage.setOnClickListener(this);

        mBtnMine = (Button) mLayout.findViewById(R.id.app_home_tabhost_mine);
        mBtnMine.setOnClickListener(this);

        mPopIndex = (TextView) mLayout.findViewById(R.id.app_home_tabhost_home_popup);
        mPopIndex.setVisibility(View.GONE);

        mPopSquare = (TextView) mLayout.findViewById(R.id.app_home_tabhost_square_popup);
        mPopSquare.setVisibility(View.GONE);

        mPopMessage = (TextView) mLayout.findViewById(R.id.app_home_tabhost_message_popup);
        mPopMessage.setVisibility(View.GONE);

        setTabButtonState(mBtnIndex.getId());
    }

    /**
     * 设置tab按钮的选中状态
     *
     * @param tabButton
     * @param focus
     */
    private void setTabButtonFocus(Button tabButton, boolean focus) {
        tabButton.setSelected(focus);
    }

    /**
     * An unknown ID returns before any change, so the current selection stays. Otherwise all four
     * buttons are cleared and only the matching one is selected; for example, the square ID leaves
     * just mBtnSquare selected.
     */
    public void setTabButtonState(int viewId) {
        Button button = null;
        if (viewId == R.id.app_home_tabhost_home) {
            button = mBtnIndex;
        } else if (viewId == R.id.app_home_tabhost_square) {
            button = mBtnSquare;
        } else if (viewId == R.id.app_home_tabhost_message) {
            button = mBtnMessage;
        } else if (viewId == R.id.app_home_tabhost_mine) {
            button = mBtnMine;
        } else {
            return;
        }

        setTabButtonFocus(mBtnIndex, false);
        setTabButtonFocus(mBtnSquare, false);
        setTabButtonFocus(mBtnMessage, false);
        setTabButtonFocus(mBtnMine, false);
        setTabButtonFocus(button, true);
    }

    /**
     * Toggles only the message badge between visible and gone.
     */
    public void setMessagePop(boolean isVisible) {
        if (isVisible) {
            mPopMessage.setVisibility(View.VISIBLE);
        } else {
            mPopMessage.setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听层
     *
     * @param onHomeTabClick
     */
    public void setOnHomeTabClickListener(onHomeTabClickListener onHomeTabClick) {
        mOnHomeTabClickListener = onHomeTabClick;
    }

    @Override
    public void onClick(View view) {
        // The selection is updated before the listener runs, so the listener sees the new state.
        setTabButtonState(view.getId());

        if (mOnHomeTabClickListener != null) {
            mOnHomeTabClickListener.onHomeTabClick(view.getId());
        }
    }
}
