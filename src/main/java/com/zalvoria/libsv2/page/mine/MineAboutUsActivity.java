/*
 * Shows an about screen with the app name and version, a logo, and rows for the terms page and a
 * customer-service phone number. One click handler routes each tapped view to a helper that opens
 * a web page or the dialer. setupViews must run first, because it fills the view fields and
 * registers this activity as listener for the version, terms and customer-service views.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;

public class MineAboutUsActivity extends KwbBaseActivity implements View.OnClickListener {
	
	private TextView mAppVersionTextView;
	private ImageView mAppImage;
	/**
	 * Starts this screen with an explicit intent that carries no extras, so onInitParams has
	 * nothing to read.
	 */
	public static void showAboutUsActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MineAboutUsActivity.class);
		activity.startActivity(intent);
	}
	
	protected void onInitParams(Bundle extra){}
	
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mine_about_us_activity);
		
		TopTitleView topView = (TopTitleView)findViewById(R.id.top_title_view);
		mAppImage = (ImageView)findViewById(R.id.app_logo);
		topView.setTitle("关于课外表");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MineAboutUsActivity.this.finish();
			}
		});
		
		mAppVersionTextView = (TextView)findViewById(R.id.app_version);
		mAppVersionTextView.setOnClickListener(this);
		findViewById(R.id.app_terms).setOnClickListener(this);
		findViewById(R.id.app_customer_service).setOnClickListener(this);
		// The version line is the app name, then " v-", then the version name; for example, name
		// "X" with version name "2.1" gives "X v-2.1".
		mAppVersionTextView.setText(AppUtil.appName() + " v-" + AppUtil.appVersionName());
		// The student drawable is used only when the app name equals this exact literal; any other
		// name gets the teacher drawable.
		if(AppUtil.appName().equals("课外表")){
			mAppImage.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.kwb_student));
		}else {
			mAppImage.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.kwb_teacher));
		}
		
	}
	
	private void openAppWebsite() {
		// This page opens through ShowWebPageActivity's systemShowWebPage path, while the terms
		// page uses the titled showWebPage path.
		ShowWebPageActivity.systemShowWebPage(this, "http://www.app-home.example/?from=app");
	}
	
	private void openAppTerms() {
		ShowWebPageActivity.showWebPage(this, "课外表用户协定", ApiHtml.getHtmlAgreementUrl());
	}
	
	/** 呼叫客服电话 */
	private void openCustomerService() {
		// ACTION_DIAL only puts the number into the dialer and the user must still place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:000-00000000"));
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Views are dispatched by id, and an id that matches none of the branches does nothing.
		int viewId = v.getId();
		if (viewId == R.id.app_logo || viewId == R.id.app_version) {
			openAppWebsite();
		} else if (viewId == R.id.app_terms) {
			openAppTerms();
		} else if (viewId == R.id.app_customer_service) {
			openCustomerService();
		}
	}
}
