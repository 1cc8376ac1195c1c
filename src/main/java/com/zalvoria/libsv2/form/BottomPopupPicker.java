/*
 * Full-screen popup picker whose constructor inflates its own layout, dismisses the window on a
 * tap on the background view, and has DataPopupWindow render its rows with
 * TopPopupPicker.PopupPickerCell. The caller adds the data and the show trigger afterwards.
 */
package com.zalvoria.libsv2.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;

/**
 * 显示在手机底部的弹出选择窗口。
 * <p>
 * 适用于在不需要跳转Activity的情况下选择文字。
 * <p>
 * 窗口的Cell使用TopPopupPicker.PopupPickerCell作为默认样式，以方便设置。
 * 
 */
public class BottomPopupPicker extends DataPopupWindow {
	/**
	 * 创建空对象，然后需要手动添加数据和注册显示事件
	 * 
	 */
	public BottomPopupPicker(Context mContext) {
		super(mContext, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, R.layout.libsv2_bottom_popup_picker_window);

		// The window is MATCH_PARENT both ways, so this background view takes any tap that misses
		// the rows.
		View bg = getContentView().findViewById(R.id.popup_layout);
		bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		setMenuCellClass(TopPopupPicker.PopupPickerCell.class);
	}

	/**
	 * 创建空对象，然后需要手动添加数据和注册显示事件
	 * 
	 */
	public static BottomPopupPicker build() {
		return new BottomPopupPicker(AppMain.getApp());
	}
}
