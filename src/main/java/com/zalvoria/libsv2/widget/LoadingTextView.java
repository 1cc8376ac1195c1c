/*
 * A LinearLayout holding a spinner and a text line that switches between a loading state and an
 * error state. Loading shows the spinner and is not clickable; error hides it and is clickable. A
 * click in the error state goes back to loading and then calls the listener set through
 * setOnErrorClickListener, so the host can retry. Each new view starts in the loading state.
 */
package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvoria.libsv2.R;

public class LoadingTextView extends LinearLayout implements View.OnClickListener {
	private ProgressBar mProgress ;
	private TextView mLoadingText;
	private LinearLayout mBgLayout;
	private Context mContext;
	private View.OnClickListener mCallback;
	
	public LoadingTextView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public LoadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);

		View loadingView = inflater.inflate(
				R.layout.common_listview_loading_cell, this, true);
		mProgress = (ProgressBar) loadingView.findViewById(R.id.progressBar1);
		mLoadingText = (TextView) loadingView.findViewById(R.id.textView1);
		mBgLayout = (LinearLayout) loadingView.findViewById(R.id.loadingbg);
		
		// Clicks reach onClick only while the error state has made the view clickable.
		setOnClickListener(this);
		
		this.showLoadingText();
	}

	public void setBackground(int resid) {
		// Zero or negative ids fall back to white.
		mBgLayout.setBackgroundResource(resid <= 0?R.color.white:resid);
	}

	public void showErrorText() {
		showErrorText("");
	}

	public void showErrorText(String errortext) {
		this.setVisibility(View.VISIBLE);
		setClickable(true);
		// An empty string picks the default retry text; null is not empty, so it is passed to
		// setText as is.
		mLoadingText.setText(("".equals(errortext) ? mContext.getString(R.string.common_error_load_data_retry)
				: errortext));
		mLoadingText.setTextColor(mContext.getResources().getColor(R.color.deepthingrey));
		mProgress.setVisibility(View.GONE);
	}

	public void showLoadingText() {
		showLoadingText("");
	}

	public void showLoadingText(String text) {
		this.setVisibility(View.VISIBLE);
		// Not clickable while loading, so taps cannot trigger a second retry.
		setClickable(false);
		mLoadingText.setTextColor(mContext.getResources().getColor(R.color.deepthingrey));
		// As with the error text, an empty string picks the default loading text.
		mLoadingText.setText(("".equals(text) ? mContext.getString(R.string.common_text_data_loading)
				: text));
		mProgress.setVisibility(View.VISIBLE);
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void setOnErrorClickListener(OnClickListener click) {
		// A null listener is ignored, so an earlier listener stays registered.
		if (click != null) {
			mCallback = click;
		}
	}

	@Override
	public void onClick(View v) {
		// Spinner visibility acts as the state flag: clicks while loading do nothing, and
		// switching to loading before the callback blocks a repeated retry.
		if (mProgress.getVisibility() != View.VISIBLE) {
			showLoadingText();
			if (mCallback != null) {
				mCallback.onClick(v);
			}
		}
	}
}
