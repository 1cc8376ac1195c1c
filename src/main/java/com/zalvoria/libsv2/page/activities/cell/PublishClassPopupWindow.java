/*
 * Popup that shows the category filter and loads its data when shown. Each show method calls
 * initFilterData first. With no data from setupData, a background task fetches the class list and
 * the filter opens with everything selected; with data, the filter opens with that data's flags
 * unchanged. Confirm and exit from the filter are forwarded to the listener set here, and tapping
 * the back view dismisses the popup.
 */
package com.zalvoria.libsv2.page.activities.cell;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.page.activities.cell.ClassFilterView.OnClickBackListener;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class PublishClassPopupWindow extends PopupWindow {

	public PublishClassPopupWindow(Context context) {
		this(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public PublishClassPopupWindow(Context context,int width,int height){
		this(context,width,height,R.layout.classes_filter_popupwindow_layout);
	}
	/**
	 * Focusable, with outside touches not handled, and a transparent background drawable on the
	 * window.
	 */
	public PublishClassPopupWindow(Context context, int width, int height,
			int layoutID) {
		mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(false);
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(new ColorDrawable(0));
		setContentView(LayoutInflater.from(mContext).inflate(layoutID, null));
		setupViews();
	}

	// 使用应用的Context创建弹窗
	public static PublishClassPopupWindow build() {
		return new PublishClassPopupWindow(AppMain.getApp());
	}

	private DataResult mPopupWindowData = null;
	private View mBackView = null;
	public void setupData(DataResult result) {
		mPopupWindowData = result;
	}

	public DataResult getmPopupWindowData() {
		return mPopupWindowData;
	}

	protected Context mContext;

	protected OnClickBackListener mClickBackListener;

	// 尝试用一个接口进行转发点击事件.
	public void setClickBackListener(OnClickBackListener l) {
		mClickBackListener = l;
	}

	private LoadingTextView mLoadingTextView;
	private ClassFilterView mFilterView;

	protected void setupViews() {
		mLoadingTextView = (LoadingTextView) getContentView().findViewById(
				R.id.loading_textview);
		mFilterView = (ClassFilterView) getContentView().findViewById(
				R.id.class_filter_view);
		mFilterView.setOnbackClickListener(new OnClickBackListener() {
			@Override
			public void back(DataResult result) {
				// Both callbacks do nothing while no listener is set.
				if (mClickBackListener != null) {
					mClickBackListener.back(result);
				}
			}
			@Override
			public void exit() {
				if (mClickBackListener != null) {
					mClickBackListener.exit();
				}
			}

		});
		mBackView = getContentView().findViewById(R.id.back_view);
		mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Shows the popup in the center of the window that view belongs to, through showAtLocation,
	 * which loads the data first.
	 */
	public void showATopDropDown(@NonNull View view) {
		int[] locations = new int[2];
		view.getLocationOnScreen(locations);
		showAtLocation(view, Gravity.CENTER, 0,0);
	}

	@Override
	public void showAsDropDown(@NonNull View anchor, int xoff, int yoff,
			int gravity) {
		initFilterData(mPopupWindowData);
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}

	@Override
	public void showAsDropDown(@NonNull View anchor) {
		initFilterData(mPopupWindowData);
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(@NonNull View anchor, int xoff, int yoff) {
		initFilterData(mPopupWindowData);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void showAtLocation(@NonNull View parent, int gravity, int x, int y) {
		initFilterData(mPopupWindowData);
		super.showAtLocation(parent, gravity, x, y);
	}

	private GetClassesDataTask mGetDataTask;

	/**
	 * A null result starts a new fetch on each show; otherwise the filter is built from result
	 * with its flags kept and shown in place of the loading text.
	 */
	private void initFilterData(DataResult result) {
		if (result == null) {
			mGetDataTask = new GetClassesDataTask();
			mGetDataTask.execute(new String[0]);
		} else {
			mFilterView.initView(result, false);
			mLoadingTextView.setVisibility(View.GONE);
			mFilterView.setVisibility(View.VISIBLE);
		}
	}

	private class GetClassesDataTask extends SilentTask {

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiDynamics.getClassList();
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On success the fetched data is shown with every item selected; on error the filter
			// is hidden and the loading view shows the message.
			if (!result.hasError) {
				mFilterView.initView(result, true);
				mFilterView.setVisibility(View.VISIBLE);
				mLoadingTextView.setVisibility(View.GONE);
			} else {
				mFilterView.setVisibility(View.GONE);
				mLoadingTextView.showErrorText(result.message);
			}
		}

	}
}
