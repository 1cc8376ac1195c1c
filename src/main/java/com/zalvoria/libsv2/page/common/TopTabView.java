/*
 * A title bar inflated from top_tab_view into itself, with a back button exposed to the owner and
 * two tabs of which exactly one is selected. A click on either tab moves the selected state to it
 * and reports the side through the optional listener. The back button gets no handler here, so
 * owners attach one through getGoBackButton.
 */
package com.zalvoria.libsv2.page.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv2.R;

/**
 * Title bar with a back button and two tabs, left and right; the left tab starts selected.
 */
public class TopTabView extends RelativeLayout implements View.OnClickListener {

	public interface OnItemClickListener {
		void onItemClick(boolean isLeft);
	}

	private ImageButton			mBackButton;
	private TextView			mLeftTab;
	private TextView			mRightTab;
	private OnItemClickListener	mListener;

	public TopTabView(Context context) {
		super(context);
		initView(context);
	}

	public TopTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Attaching to this RelativeLayout makes the layout's views its children, which lets the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.top_tab_view, this, true);
		mBackButton = (ImageButton) findViewById(R.id.top_tab_back_button);
		mLeftTab = (TextView) findViewById(R.id.top_tab_left);
		mRightTab = (TextView) findViewById(R.id.top_tab_right);
		mLeftTab.setOnClickListener(this);
		mRightTab.setOnClickListener(this);
		mLeftTab.setSelected(true);
	}

	public void addLeftTabText(String text) {
		mLeftTab.setText(text);
	}

	public void addRightTabText(String text) {
		mRightTab.setText(text);
	}

	public ImageButton getGoBackButton() {
		return mBackButton;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only the two tabs carry this listener, so any view other than the left tab is the right
		// one. The listener fires even when the selected tab is clicked again.
		boolean isLeft = (v == mLeftTab);
		mLeftTab.setSelected(isLeft);
		mRightTab.setSelected(!isLeft);
		// Without a listener the tabs still switch their selected look.
		if (mListener != null) {
			mListener.onItemClick(isLeft);
		}
	}
}
