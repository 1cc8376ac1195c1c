/*
 * Shows a three-step guide header with a label and an icon for each step. Calling an activeStep
 * method colours that step's label orange and gives it the focus icon, while the other two get
 * grey text and the normal icon. setStepText sets the three labels.
 */
package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv2.R;

public class TopGuideView extends LinearLayout {
	
	private TextView mStep1;
	private TextView mStep2;
	private TextView mStep3;
	
	private TextView mStep1Icon;
	private TextView mStep2Icon;
	private TextView mStep3Icon;
	
	public TopGuideView(Context context) {
		super(context);
		initView(context);
	}

	public TopGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TopGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		// With attachToRoot true, inflate returns this view, so the lookups search this view's own
		// children.
		View view = LayoutInflater.from(context).inflate(
				R.layout.libsv2_top_guide_view, this, true);
		mStep1 = (TextView) view.findViewById(R.id.guide_step1);
		mStep2 = (TextView) view.findViewById(R.id.guide_step2);
		mStep3 = (TextView) view.findViewById(R.id.guide_step3);
		mStep1Icon = (TextView) view.findViewById(R.id.guide_step1_icon);
		mStep2Icon = (TextView) view.findViewById(R.id.guide_step2_icon);
		mStep3Icon = (TextView) view.findViewById(R.id.guide_step3_icon);
	}
	
	public void activeStep1() {
		activeForStep(mStep1);
	}
	
	public void activeStep2() {
		activeForStep(mStep2);
	}
	
	public void activeStep3() {
		activeForStep(mStep3);
	}
	
	/**
	 * The steps are matched by reference, so a TextView that is not one of the three leaves every
	 * step in the normal style. The colours are read from the application's resources on each
	 * call.
	 */
	private void activeForStep(TextView step) {
		int activeColor = AppMain.getApp().getResources().getColor(R.color.orange);
		int normalColor = AppMain.getApp().getResources().getColor(R.color.grey);
		int activeIcon = R.drawable.libsv2_top_guide_view_focus;
		int normalIcon = R.drawable.libsv2_top_guide_view_normal;
		mStep1.setTextColor(mStep1 == step ? activeColor : normalColor);
		mStep2.setTextColor(mStep2 == step ? activeColor : normalColor);
		mStep3.setTextColor(mStep3 == step ? activeColor : normalColor);
		mStep1Icon.setBackgroundResource(mStep1 == step ? activeIcon : normalIcon);
		mStep2Icon.setBackgroundResource(mStep2 == step ? activeIcon : normalIcon);
		mStep3Icon.setBackgroundResource(mStep3 == step ? activeIcon : normalIcon);
	}
	
	public void setStepText(String step1, String step2, String step3) {
		mStep1.setText(step1);
		mStep2.setText(step2);
		mStep3.setText(step3);
	}
	
}
