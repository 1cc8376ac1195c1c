/*
 * Reports each change in a ScrollView's vertical scroll position to one optional listener.
 * onScrollChanged passes only the new top offset t, after the ScrollView's own handling. Setting a
 * new listener replaces the old one, and null stops the calls.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的ScrollView
 */
public class EventScrollView extends ScrollView
{
	private OnScrollListener	mOnScrollListener;

	public interface OnScrollListener
	{
		/** 滚动位置改变，scrollY为当前纵向滚动位置 */
		public void onScroll(EventScrollView view, int scrollY);
	}

	public EventScrollView(Context context)
	{
		super(context);
	}

	public EventScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EventScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener listener)
	{
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null)
		{
			mOnScrollListener.onScroll(this, t);
		}
	}
}
