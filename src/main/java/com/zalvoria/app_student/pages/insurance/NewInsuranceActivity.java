/*
 * Shows the insurance application page as a form list, filled from ApiInsurance.getInsurance()
 * through the list's DataLoader, with an agreement checkbox and two styled lines of text below it.
 * Tapping the holder or insured row opens a detail page and passes it mInsuranceDetail. Those
 * pages set the static mIsInsuranceChanged flag, and onResume then reloads the list. The submit
 * button checks the form for errors, then the agreement flag, and only then starts
 * ObtainInsuranceTask, which posts the form. mIsAgree is toggled in the same way by the checkbox
 * layout and by the "checkbox" link span.
 */
package com.zalvoria.app_student.pages.insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.api.ApiInsurance;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItem;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;

/**
 * 新保险页面
 *
 */

public class NewInsuranceActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Static flag set by other pages, such as PolicyHolderInfoActivity after a successful save,
	 * and read once in onResume to trigger a reload; being static, it outlives any single instance
	 * of this page.
	 */
	public static boolean mIsInsuranceChanged = false;
	
	/**
	 * Holds the bound keys, the source values from the fetched detail and the user's edits;
	 * getPostItem() builds the submit body from it.
	 */
	private final FormData mFormData = new FormData();
	/**
	 * Collects the fetched detail so it can be handed to the holder and insured pages, together
	 * with its "id".
	 */
	private final DataItem mInsuranceDetail = new DataItem();
	
	private DataListView mListview;
	
	private LinearLayout mBottomLayout;
	
	
	/**
	 * 底部处理多行文字点击变色和打开链接控件
	 * */
	private boolean mIsAgree = true;//是否同意
	private TextView mInsuranceMustKnow;//底部必读条款控件
	private ImageView mInsuranceMustKnowCheckBox;//复选框
	private TextView mInsuranceNotice;//注：

	public static void showNewInsuranceActivity(Activity from) {
		Intent intent = new Intent();
		intent.setClass(from, NewInsuranceActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// The save keys are bound before the loader can deliver any source data into mFormData.
		setContentView(R.layout.new_insurance_activity);

		initFormSettings();
		
		TopTitleView titleView = findViewById(R.id.top_title_view);
		titleView.setTitle("课外时光保障计划");
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button mGetInsuranceButton = findViewById(R.id.get_insurance_button);
		mGetInsuranceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Form errors are reported before the agreement is checked, so both must pass
				// before anything is posted.
				if (!mFormData.hasErrorValue()) {
					if(!mIsAgree){
						Tips.showTips("请阅读并同意保险条款及投保须知内容!");
						return;
					}
					new ObtainInsuranceTask().execute();
				}
			}
		});

		mInsuranceMustKnowCheckBox = findViewById(R.id.new_insurance_must_know_checkbox);
		mInsuranceMustKnowCheckBox.setVisibility(View.VISIBLE);
		
		LinearLayout mCheckBoxLayout = findViewById(R.id.check_box_layout);
		mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips mIsAgree and swaps the checkbox image to match; the "checkbox" link in
				// ServiceAgreementURLSpan repeats this exact toggle, so the two must stay in step.
				if(mIsAgree){
					mIsAgree = false;
					mInsuranceMustKnowCheckBox.setImageResource(R.drawable.common_checkbox_style_unchecked);
				}else{
					mIsAgree = true;
					mInsuranceMustKnowCheckBox.setImageResource(R.drawable.common_checkbox_style_checked);
				}
			}
		});
		
		
		mInsuranceMustKnow = findViewById(R.id.new_insurance_must_know);
		mInsuranceNotice = findViewById(R.id.new_insurance_notice);
		
		intTextViewLinkOrColor();//底部N行文字链接设置
		
		
		mBottomLayout   = findViewById(R.id.new_insurance_bottom_layout);
		// Stays hidden until a fetch succeeds, when the loader shows it after a 200 ms delay.
		mBottomLayout.setVisibility(View.GONE);
		
		mListview = findViewById(R.id.new_insurance_list);
		mListview.setDataCellSelector(new FormCellSelector());
		mListview.setSelector(new ColorDrawable(0));
		mListview.setOnItemClickListener(this);
		// On success the detail is merged into mInsuranceDetail, fed to the form as source data
		// and replaced by the rows from buildResult. On error the API result is returned unchanged
		// and the bottom layout stays hidden.
		mListview.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				
				DataResult result = ApiInsurance.getInsurance();
				if (!result.hasError) {
					mInsuranceDetail.append(result.detailinfo) ;
					mFormData.initSourceData(result.detailinfo);
					
					// View.postDelayed runs the visibility change on the UI thread, not inside
					// fetchData.
					mBottomLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							mBottomLayout.setVisibility(View.VISIBLE);
						}
					}, 200);
					
					result = buildResult();
				}
				return result;
			}
		}, true);
	}
	
	/**
	 * 底部多行文字颜色变化方法
	 * */
	private void intTextViewLinkOrColor(){
		//文字变色，加链接
		mInsuranceMustKnow.setClickable(false);
		
		// Html.fromHtml turns each anchor into a URLSpan whose URL is just a key ("checkbox",
		// "mustknow"), which ServiceAgreementURLSpan later dispatches on.
		String str = "<a href=\"checkbox\">我已经阅读并同意</a><a href=\"mustknow\"><u>保险条款及投保须知内容</u></a>";
		// LinkMovementMethod is what delivers taps to the clickable spans; without it onClick
		// never fires.
		mInsuranceMustKnow.setMovementMethod(LinkMovementMethod.getInstance());
		Spanned text = Html.fromHtml(str);
		int end=text.length();
		URLSpan[] urls = text.getSpans(0, end, URLSpan.class);

		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// Removes every span, including the URLSpans and the underline from <u>. The replacement
		// spans added next are the only ones left, and the underline for "mustknow" is drawn by
		// updateDrawState instead.
		style.clearSpans();//should clear old spans

		for (URLSpan url : urls) {
			// Each replacement covers the same start and end as the span it replaces, which are
			// read from the unmodified text.
			ServiceAgreementURLSpan myURLSpan = new ServiceAgreementURLSpan(url.getURL());
			style.setSpan(myURLSpan,
					text.getSpanStart(url),
					text.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		mInsuranceMustKnow.setText(style);
		
		
		mInsuranceNotice.setClickable(false);
		// "notice" draws red without underline and "other" falls to the default black. Tapping
		// either does nothing, since onClick handles only "mustknow" and "checkbox".
		String strNotice = "<a href=\"notice\">• 注：</a><a href=\"other\">本保险产品由泰康养老保险股份有限公司直接销售并承保，示例平台运营方提供平台与技术支持并为客户支付保费，该部分保费性质为赠予。</a>";
		mInsuranceNotice.setMovementMethod(LinkMovementMethod.getInstance());
		Spanned textNotice = Html.fromHtml(strNotice);
		int endNotice=textNotice.length();
		URLSpan[] urlsNotice = textNotice.getSpans(0, endNotice, URLSpan.class);

		SpannableStringBuilder styleNotice = new SpannableStringBuilder(textNotice);
		styleNotice.clearSpans();//should clear old spans

		for (URLSpan url : urlsNotice) {
			ServiceAgreementURLSpan myURLSpan = new ServiceAgreementURLSpan(url.getURL());
			styleNotice.setSpan(myURLSpan, textNotice.getSpanStart(url), textNotice.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		mInsuranceNotice.setText(styleNotice);
	}
	
	/**
	 * 重写URLSpan类
	 * */
	private class ServiceAgreementURLSpan extends URLSpan {
		/**
		 * The key copied at construction; onClick and updateDrawState both switch on it.
		 */
		String mURL;

		ServiceAgreementURLSpan(String url) {
			super(url);
			mURL = url;
		}

		@Override
		public void onClick(@NonNull View widget) {
			// super.onClick is never called, so no browser opens: "mustknow" shows the terms page,
			// "checkbox" toggles agreement, and any other key is ignored.
			if(!TextUtils.isEmpty(mURL) && mURL.equals("mustknow")){
				ShowWebPageActivity.showWebPage(NewInsuranceActivity.this, "保险条款及投保须知", ApiHtml.getHtmlInsuranceUrl());
			}else if(!TextUtils.isEmpty(mURL) && mURL.equals("checkbox")){
				if(mIsAgree){
					mIsAgree = false;
					mInsuranceMustKnowCheckBox.setImageResource(R.drawable.common_checkbox_style_unchecked);
				}else{
					mIsAgree = true;
					mInsuranceMustKnowCheckBox.setImageResource(R.drawable.common_checkbox_style_checked);
				}
			}
		}
		
		@Override
		public void updateDrawState(@NonNull TextPaint p) {
			// super applies the default link color and underline, and the branches below then
			// override both for each key.
			super.updateDrawState(p);
			if(!TextUtils.isEmpty(mURL)){
				switch (mURL) {
					case "mustknow":
						p.setUnderlineText(true);  //显示下划线
						p.setColor(Color.BLUE);
						break;
					case "notice":
						p.setUnderlineText(false);  //不显示下划线
						p.setColor(Color.RED);
						break;
					default:
						p.setUnderlineText(false);  //不显示下划线
						p.setColor(Color.BLACK);
						break;
				}
			}else{
				p.setUnderlineText(false);  //不显示下划线
				p.setColor(Color.BLACK);
			}
			
		}
	}

	/**
	 * Each key is bound with a string resource for its tip; "id" is bound with 0 while the three
	 * named fields get not-null tips.
	 */
	private void initFormSettings() {
		mFormData.bindSaveKey("id", 0);//投保订单id，自动保存
		mFormData.bindSaveKey("holderName", R.string.insurance_form_tips_not_null_policy_holder);//投保人，非空
		mFormData.bindSaveKey("insuredName", R.string.insurance_form_tips_not_null_insured);//被保险人，非空
		mFormData.bindSaveKey("inviteCode", R.string.insurance_form_tips_not_null_invitecode);//邀请码，非空
	}
	
	/**
	 * Builds the rows: holder and insured are required with arrows, beneficiary and date only
	 * display the source keys "legal" and "date", and the invite code is a numeric editor with no
	 * initial value. onItemClick tells rows apart by their title resource, which it reads back
	 * through item.ID().
	 */
	private DataResult buildResult() {
		
		DataResult result = new DataResult();
		FormItemUtil.with(mFormData).required(true).hint("请设置投保人").formKey("holderName").title(R.string.insurance_policy_holder).value(mFormData.getSourceString("holderName")).top10Dp(true).hasArrow(true).into(result);
		FormItemUtil.with(mFormData).hint("请设置被保人").formKey("insuredName").required(true).title(R.string.insurance_insured).value(mFormData.getSourceString("insuredName")).hasArrow(true).into(result);
		FormItemUtil.with(mFormData).title(R.string.insurance_beneficiary).value(mFormData.getSourceString("legal")).into(result);
		FormItemUtil.with(mFormData).title(R.string.insurance_date).value(mFormData.getSourceString("date")).into(result);
		FormItemUtil.with(mFormData).hint("请输入邀请码").formKey("inviteCode").inputTypeNumber().title(R.string.insurance_invite_code).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
		
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared before refreshing, so one change causes one reload; the null check
		// covers a resume before setupViews has assigned the list.
		if (mIsInsuranceChanged) {
			mIsInsuranceChanged = false;
			if (mListview != null) {
				mListview.refreshData();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mListview) {
			FormItem item = FormItemUtil.with(mListview.getDataItem(position));
			if (item.ID() == R.string.insurance_policy_holder) {//投保人信息详情
				PolicyHolderInfoActivity.showPolicyHolderInfoActivity(this, mInsuranceDetail);
			}else if (item.ID() == R.string.insurance_insured) {//被保险人信息详情
				// With no insured name yet, the user picks from the insured people list; otherwise
				// the existing insured details open with the order id.
				if (TextUtils.isEmpty(mFormData.getSourceString("insuredName"))) {
					InsuredPeopleListActivity.showInsuredPeopleListActivity(this, mInsuranceDetail.getString("id"));
					
				} else {
					InsuredInfoActivity.showInsuredInfoActivity(this, mInsuranceDetail.getString("id"), mInsuranceDetail);
				}
			}
		}
	}

	private class ObtainInsuranceTask extends ProgressTipsTask {

		@Override
		protected DataResult doInBackground(String... arg0) {
			// doInBackground posts the form's post item to obtainInsurance.
			DataItem item = mFormData.getPostItem(); 
			return ApiInsurance.obtainInsurance(item);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (!result.hasError) {
				// Tells the insurance list to reload before this page closes.
				InsuranceListActivity.mDataNeedRefresh = true;
				finish();
			} else {
				// On failure the server message is shown in an alert and the page stays open so
				// the user can retry.
				Tips.showAlert(result.message);
			}
		}
	}

}
