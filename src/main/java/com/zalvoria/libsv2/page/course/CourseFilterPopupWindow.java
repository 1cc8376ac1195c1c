/*
 * Wraps a CourseFilterView in a focusable popup that closes on outside taps or on a tap on its
 * root layout, and hands a chosen filter item to an OnClickBackListener after dismissing. Callers
 * set the filter type with setSearchType before showing it. Every show method here calls initView
 * on the filter view with that type, so the lists are rebuilt and reloaded on each display. The
 * type sits in a static field, so all instances share it.
 */
package com.zalvoria.libsv2.page.course;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv2.R;

public class CourseFilterPopupWindow extends PopupWindow {
	protected Context mContext;
	protected OnClickBackListener mClickBackListener;
	public void setClickBackListener(OnClickBackListener clickBackListener) {
		this.mClickBackListener = clickBackListener;
	}

	private CourseFilterView mFilterView;

	public CourseFilterPopupWindow(Context context) {
		this(context, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}

	public CourseFilterPopupWindow(Context context, int width, int height) {
		this(context, width, height, R.layout.course_filter_popupwindow_layout);
	}

	public CourseFilterPopupWindow(Context context, int width, int height, int layoutID) {
		this.mContext = context;
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(width);
		this.setHeight(height);
		// ColorDrawable(0) is a fully transparent background, so only the inflated layout is
		// visible.
		this.setBackgroundDrawable(new ColorDrawable(0));

		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(layoutID, null);
		this.setContentView(view);

		setupViews();
	}

	/**
	 * Builds a full-screen popup on the application context rather than an Activity.
	 */
	public static CourseFilterPopupWindow build() {
		return new CourseFilterPopupWindow(AppMain.getApp());
	}

	protected void setupViews(){
		RelativeLayout layout = (RelativeLayout) getContentView().findViewById(R.id.layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mFilterView = (CourseFilterView) getContentView().findViewById(R.id.course_filter_view);
		mFilterView.setOnItemClickListener(new CourseFilterView.OnItemClickListener() {
			@Override
			public void onItemClick(int type,String id, String value) {
				// The popup is dismissed before the listener runs, so the callback sees it already
				// closed.
				dismiss();

				if (mClickBackListener != null){
					mClickBackListener.back(type, id, value);
				}
			}
		});
	}

	/**
	 * Static, so calling setSearchType on any instance changes what the next show of every
	 * instance loads.
	 */
	private static int mFilterType;
	public void setSearchType(int filterType) {
		mFilterType = filterType;
	}

	public void showAsRightDropDown(@NonNull View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect();
		anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		
		// x is screen width minus half the popup width, y is the anchor's bottom on screen; e.g. a
		// 1080 px screen and 600 px popup give x = 780. With the default FILL_PARENT width
		// getWidth returns -1, and -1/2 is 0 in integer division, so x equals the screen width.
		showAtLocation(anchor, 0, DeviceUtil.getScreenPixelsWidth()-this.getWidth()/2, anchorRect.bottom);//anchor的右边且与anchor底边对齐
	}
	
	

	@Override
	public void showAsDropDown(@NonNull View anchor, int xoff, int yoff,int gravity) {
		// initView runs before the popup appears, so the filter lists are rebuilt and their data
		// fetch starts for the current type.
		mFilterView.initView(mFilterType);
		super.showAsDropDown(anchor, xoff, yoff,gravity);
	}

	@Override
	public void showAsDropDown(@NonNull View anchor) {
		mFilterView.initView(mFilterType);
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(@NonNull View anchor, int xoff, int yoff) {
		mFilterView.initView(mFilterType);
		super.showAsDropDown(anchor, xoff, yoff);
	}
	
	@Override
	public void showAtLocation(@NonNull View parent, int gravity, int x, int y) {
		mFilterView.initView(mFilterType);
		super.showAtLocation(parent, gravity, x, y);
	}

	public interface OnClickBackListener{
		void back(int filterType,String id, String value);
	}

	public void showInView(View parent) {
		// Goes through the overridden showAtLocation, so it also reloads the filter data.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
