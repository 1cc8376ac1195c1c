/*
 * Shows a full-screen business-area filter and returns the tapped area to the caller. setupViews
 * sets the layout and title, wires the back button to finish, and sets up a CommonFilterView for
 * the BUSINESS filter type. A tap puts the item's id and value into the result intent under
 * BUSINESS_FILTER_ACTIVITY_RESULT and closes the screen.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.filter.FilterType;

public class BusinessFilterActivity extends KwbBaseActivity {

	/**
	 * The result code comes from the class's hash code, so it is only known at run time; callers
	 * must compare against this field, not a fixed number.
	 */
	public static int	BUSINESS_FILTER_ACTIVITY_RESULT	= BusinessFilterActivity.class.hashCode();

	public static void showBusinessFilterActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, BusinessFilterActivity.class);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {

	}

	@Override
	protected void setupViews(Bundle bundle) {
		setContentView(R.layout.index_business_filter_actvity);
		TopTitleView titleView = (TopTitleView) findViewById(R.id.topView);
		titleView.setTitle("选择商圈");
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CommonFilterView filter = (CommonFilterView) findViewById(R.id.course_filter_view);
		filter.initView(FilterType.BUSINESS.toInt());
		filter.setViewFullScreen();
		filter.setOnItemClickListener(new CommonFilterView.OnItemClickListener() {

			@Override
			public void onItemClick(int filterId, String id, String value) {
				Intent intent = new Intent();
				Bundle params = new Bundle();
				params.putString("id", id);
				params.putString("value", value);
				intent.putExtras(params);
				BusinessFilterActivity.this.setResult(BusinessFilterActivity.BUSINESS_FILTER_ACTIVITY_RESULT, intent);
				BusinessFilterActivity.this.finish();
			}
		});
	}

}
