/*
 * Passes every size change of a RelativeLayout, new and old width and height, to one optional
 * listener after the layout's own onSizeChanged. Callers compare h with oldh to tell whether the
 * layout grew or shrank. A new listener replaces the old one, and null stops the calls.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可以监听尺寸变化的RelativeLayout（如软键盘弹出或收起时高度变化）
 */
public class ResizeRelativeLayout extends RelativeLayout
{
	private OnResizeListener	mOnResizeListener;

	public interface OnResizeListener
	{
		public void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeRelativeLayout(Context context)
	{
		super(context);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener listener)
	{
		mOnResizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnResizeListener != null)
		{
			mOnResizeListener.OnResize(w, h, oldw, oldh);
		}
	}
}
