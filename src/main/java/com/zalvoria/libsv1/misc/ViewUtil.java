/*
 * Wraps one View in a short-lived object whose setters change the view's layout params, margins,
 * background or image alpha and return the wrapper for chaining. Static helpers build
 * pressed-state colours, check TextView text and hand out view ids. Each size or margin setter
 * gets the params through layoutParams, changes them and writes them back with setLayoutParams, so
 * the view lays out again with the new values.
 */
package com.zalvoria.libsv1.misc;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View工具：ViewUtil.width(view)包装一个View，其设置方法返回自身以便连续调用，如<br>
 * ViewUtil.width(view).setWidth(w).setHeight(h);
 */
public class ViewUtil
{
	/**
	 * Next id to hand out, kept between 1 and 0x00FFFFFF.
	 */
	private static final AtomicInteger	sNextGeneratedId	= new AtomicInteger(1);

	private final View					mView;

	private ViewUtil(View view)
	{
		mView = view;
	}

	public static ViewUtil width(View view)
	{
		return new ViewUtil(view);
	}

	/** 生成一个不与aapt生成的id（0x7f……）冲突的View id */
	public static int generateViewId()
	{
		// Compare-and-set retry loop: if another thread moved the counter between get and set, the
		// attempt repeats, so concurrent calls get different ids. When the counter holds
		// 0x00FFFFFF, that value is returned and the counter wraps to 1.
		for (;;)
		{
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
			{
				newValue = 1;
			}
			if (sNextGeneratedId.compareAndSet(result, newValue))
			{
				return result;
			}
		}
	}

	/** 按下时为pressedColor，其他状态为normalColor */
	public static ColorStateList buildPressedListColor(int pressedColor, int normalColor)
	{
		// The empty state set matches every state, and ColorStateList takes the first match, so it
		// must stay last or the pressed colour would never show.
		int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} };
		return new ColorStateList(states, new int[] { pressedColor, normalColor });
	}

	/** 颜色格式如“#RRGGBB” */
	public static ColorStateList buildPressedListColor(String pressedColor, String normalColor)
	{
		return buildPressedListColor(Color.parseColor(pressedColor), Color.parseColor(normalColor));
	}

	/** 去掉首尾空白后文字不为空 */
	public static boolean notEmptyTextView(TextView textView)
	{
		return textView != null && textView.getText() != null && textView.getText().toString().trim().length() > 0;
	}

	private ViewGroup.LayoutParams layoutParams()
	{
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		if (lp == null)
		{
			// A view not yet in a layout has no params. MarginLayoutParams is used so the margin
			// setters also work, and the new params reach the view only when a setter calls
			// setLayoutParams.
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	/** 宽度（像素） */
	public ViewUtil setWidth(int width)
	{
		ViewGroup.LayoutParams lp = layoutParams();
		lp.width = width;
		mView.setLayoutParams(lp);
		return this;
	}

	/** 高度（像素） */
	public ViewUtil setHeight(int height)
	{
		ViewGroup.LayoutParams lp = layoutParams();
		lp.height = height;
		mView.setLayoutParams(lp);
		return this;
	}

	public ViewUtil setSize(int width, int height)
	{
		ViewGroup.LayoutParams lp = layoutParams();
		lp.width = width;
		lp.height = height;
		mView.setLayoutParams(lp);
		return this;
	}

	public ViewUtil setWidthDp(float width)
	{
		return setWidth(DeviceUtil.dip2px(width));
	}

	public ViewUtil setHeightDp(float height)
	{
		return setHeight(DeviceUtil.dip2px(height));
	}

	public ViewUtil setSizeDp(float width, float height)
	{
		return setSize(DeviceUtil.dip2px(width), DeviceUtil.dip2px(height));
	}

	public ViewUtil setMarginTopDp(float top)
	{
		ViewGroup.LayoutParams lp = layoutParams();
		// Plain LayoutParams have no margins, so the call is silently ignored for them.
		if (lp instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) lp).topMargin = DeviceUtil.dip2px(top);
			mView.setLayoutParams(lp);
		}
		return this;
	}

	/** 右边距（像素） */
	public ViewUtil setMarginRight(int right)
	{
		ViewGroup.LayoutParams lp = layoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) lp).rightMargin = right;
			mView.setLayoutParams(lp);
		}
		return this;
	}

	public ViewUtil setBackground(int resId)
	{
		mView.setBackgroundResource(resId);
		return this;
	}

	public ViewUtil setBackgroundColor(int color)
	{
		mView.setBackgroundColor(color);
		return this;
	}

	/** 颜色格式如“#RRGGBB” */
	public ViewUtil setBackgroundColor(String color)
	{
		return setBackgroundColor(Color.parseColor(color));
	}

	/** 按下时背景为color，其他状态保持原背景（无背景时透明） */
	public ViewUtil setPressedBgColor(int color)
	{
		// The current background becomes the normal state, so calling this twice nests the first
		// state list inside the second.
		Drawable normal = mView.getBackground();
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
		drawable.addState(new int[] {}, normal != null ? normal : new ColorDrawable(Color.TRANSPARENT));
		mView.setBackgroundDrawable(drawable);
		return this;
	}

	/** 图片透明度0～255（ImageView和ImageButton） */
	public ViewUtil setImageAlpha(int alpha)
	{
		if (mView instanceof ImageView)
		{
			((ImageView) mView).setImageAlpha(alpha);
		}
		return this;
	}
}
