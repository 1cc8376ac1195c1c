/*
 * First registration step: the user enters a phone number and must accept the agreement before a
 * code is sent. The submit button is enabled only while the field has text. A click also needs the
 * agreement box ticked (it starts ticked) and a non-blank trimmed number before GetPhoneVerifycode
 * calls MApiUser.sendRegisterCode. On success the number is stored on the host activity and step 2
 * is shown. The agreement line is built from HTML links replaced by ServiceAgreementURLSpan: the
 * "agreement" link opens the agreement page, and the other link toggles the checkbox and draws as
 * plain black text. The context must be a UserRegisterActivity, because it is cast to one.
 */
package com.zalvoria.libsv2.page.user.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiHtml;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.widget.TopGuideView;

/**
 * 注册第一步，输入手机号
 */
public class UserRegisterStep1View extends LinearLayout implements View.OnClickListener {

	private TopGuideView mTopView;
	private TextView mAgreementTextView;
	private EditText mMobilePhone;
	private Button mSubmit;

	private CheckBox mAgreementCheckBox;

	public UserRegisterStep1View(Context context) {
		super(context);
		initView(context);
	}

	public UserRegisterStep1View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserRegisterStep1View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * All three constructors end here; inflating with attachToRoot true adds the layout's children
	 * directly into this LinearLayout.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.user_register_step1_view, this, true);

		mTopView = (TopGuideView) view.findViewById(R.id.register_top_view);
		mAgreementTextView = (TextView) view.findViewById(R.id.register_agreement);
		mMobilePhone = (EditText) view.findViewById(R.id.register_phone_number);
		mSubmit = (Button) view.findViewById(R.id.register_submit);
		mAgreementCheckBox = (CheckBox) view.findViewById(R.id.register_agreement_checkbox);

		mTopView.setStepText("1输入手机号", "2输入验证码", "3设置密码");
		mTopView.activeStep1();
		mAgreementCheckBox.setChecked(true);

		// Submit starts disabled because the field starts empty; the watcher below turns it on or
		// off after each edit.
		mSubmit.setEnabled(false);
		mSubmit.setOnClickListener(this);
		mMobilePhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mSubmit.setEnabled(ViewUtil.notEmptyTextView(mMobilePhone));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		initAgreementTextView();
	}

	private void initAgreementTextView() {
		mAgreementTextView.setClickable(false);
		// Each href becomes the URL of a span: "checkbox" for the lead-in words and "agreement"
		// for the agreement title, and ServiceAgreementURLSpan branches on these values.
		String agreementStr = "<a href=\"checkbox\">我已经阅读并同意</a><a href=\"agreement\"><u>课外表用户协定</u></a>";
		mAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
		Spanned text = Html.fromHtml(agreementStr);
		int ending = text.length();
		URLSpan[] urls = text.getSpans(0, ending, URLSpan.class);

		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// clearSpans drops every copied span, including the underline from the u tag. Only the
		// replacement link spans are added back, and the agreement link is still underlined by
		// URLSpan's default drawing.
		style.clearSpans();
		for (URLSpan url : urls) {
			// 设置超链接样式
			ServiceAgreementURLSpan myURLSpan = new ServiceAgreementURLSpan(url.getURL());
			// Span offsets are taken from the original text; they stay valid because the builder
			// holds the same characters.
			style.setSpan(myURLSpan, text.getSpanStart(url), text.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		mAgreementTextView.setText(style);
	}

	@Override
	public void onClick(View view) {
		if (mAgreementCheckBox.isChecked() == false) {
			Tips.showTips("必须同意课外表用户协定后才能进行下一步操作");
		} else {
			Editable editable = mMobilePhone.getText();
			// The button can be enabled with spaces only, so the trimmed text is checked again
			// here before sending.
			if (!TextUtils.isEmpty(editable) && !TextUtils.isEmpty(editable.toString().trim())) {
				new GetPhoneVerifycode(editable.toString().trim()).execute();
			} else {
				Tips.showTips("请输入手机号码");
			}
		}
	}

	private class GetPhoneVerifycode extends ProgressTipsTask {
		private String mMobileStr;
		
		public GetPhoneVerifycode(String mobilePhone) {
			mMobileStr = mobilePhone;
			// The constructor disables the inputs before execute; onTaskFinished enables them
			// again whether or not the request failed.
			mSubmit.setEnabled(false);
			mMobilePhone.setEnabled(false);
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return MApiUser.sendRegisterCode(mMobileStr);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			mSubmit.setEnabled(true);
			mMobilePhone.setEnabled(true);
			// Only a successful send stores the number and moves on; on failure the user stays on
			// this step with the inputs enabled again.
			if (result.hasError == false) {
				((UserRegisterActivity) getContext()).setMobilePhone(mMobileStr);
				((UserRegisterActivity) getContext()).activeStep2();
			}
		}

	}

	private class ServiceAgreementURLSpan extends URLSpan {
		String mURL;
		ServiceAgreementURLSpan(String url) {
			super(url);
			mURL = url;
		}

		@Override
		public void onClick(View widget) {
			// 如果是点击协议要进入另外的页面
			if (!TextUtils.isEmpty(mURL) && (mURL.equals("agreement"))) {
				ShowWebPageActivity.showWebPage((Activity) getContext(), "课外表用户协定", MApiHtml.getHtmlAgreementUrl());
			} else {
				// 点checkbox，有选中框处理
				mAgreementCheckBox.setChecked(!mAgreementCheckBox.isChecked());
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Links other than the agreement lose the underline and are drawn black after the
			// default link styling, so they read as normal text.
			if (TextUtils.isEmpty(mURL) || (!mURL.equals("agreement"))) {
				ds.setUnderlineText(false);
				ds.setColor(Color.BLACK);
			}
		}
	}
}
