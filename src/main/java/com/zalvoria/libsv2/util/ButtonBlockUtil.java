/*
 * Blocks repeated taps by making a view unclickable, then restoring clickability 700 ms later
 * through a posted runnable; null views are ignored.
 */
package com.zalvoria.libsv2.util;

import android.view.View;

public class ButtonBlockUtil {

	/**
	 * 阻塞点击方法，700ms之内不能连续点击，防止连续事件发生，如连续跳转
	 * @param paramView
	 */
	public static void block300ms(final View paramView)
	{
		if (paramView != null)
		{
			paramView.setClickable(false);
			paramView.postDelayed(new Runnable(){ 
				@Override public void run() 
				{
					paramView.setClickable(true); 
				}
			}, 700);
		}
	}
}
