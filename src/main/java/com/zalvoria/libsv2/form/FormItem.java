/*
 * Wraps a DataItem with chained setters and getters for form-field settings such as hint, input
 * type, required flag, image limit and input limit. The field's value lives in a shared FormData
 * stored under CellDataFormData, and is looked up by the string stored under CellDataFormKey.
 * formValue, required, getErrorMessage and getNormalMessage all read both of these and return null
 * or false when no FormData is attached.
 */
package com.zalvoria.libsv2.form;

import android.text.InputType;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.data.model.DataItem;

public class FormItem extends ListItem
{
	/**
	 * These are the keys under which each setting is stored in mDetail, the same map that holds
	 * ListItem's keys, so their values must not collide with those.
	 */
	public static final String CellDataHint="hint";
	public static final String CellDataLineView="CellDataLineView";
	public static final String CellInputType="CellInputType";
	public static final String CellMaxInputNumType="CellMaxInputNumType";
	public static final String CellMaxUploadImages="CellMaxUploadImages";
	public static final String CellDataRequired="required";
	public static final String CellDataFormKey="formKey";
	public static final String CellDataFormData="formData";


	/**
	 * @param item 为空时自动生成一个新的
	 */
	public FormItem(DataItem item) {
		// A null item is replaced by a fresh DataItem, so mDetail is never null.
		super(item == null ? new DataItem() : item);
	}
	
	public FormItem() {
		super(new DataItem());
	}

	public FormItem formData(FormData formData) {
		mDetail.setObject(CellDataFormData, formData);
		return this;
	}

	public FormData formData() {
		Object formValueObj=mDetail.getObject(CellDataFormData);
		// Anything other than a FormData under the key, including nothing, yields null.
		FormData formData=formValueObj instanceof FormData ? (FormData) formValueObj : null;
		return formData;
	}

	public FormItem formKey(String formKey) {
		mDetail.setString(CellDataFormKey, formKey);
		return this;
	}

	public String formKey() {
		return mDetail.getString(CellDataFormKey);
	}

	public FormItem formValue(String formValue) {
		FormData formData=formData();
		String formKey=formKey();
		// Writes through to the shared FormData under the current form key. With no FormData
		// attached the value is silently dropped, so call formData and formKey first.
		if(formData!=null) {
			formData.setString(formKey, formValue);
		}
		return this;
	}

	public String formValue() {
		FormData formData=formData();
		String formKey = formKey();
		String formValue=formData!=null ? formData.getFormValue(formKey) : null;
		return formValue;
	}

	public FormItem maxUploadImages(int maxUploadImages) {
		mDetail.setInt(CellMaxUploadImages, maxUploadImages);
		return this;
	}

	public int maxUploadImages() {
		int maxUploadImages = mDetail.getInt(CellMaxUploadImages);
		// Zero or negative falls back to 9. For example, maxUploadImages(0) reads back 9, while
		// maxUploadImages(3) reads back 3.
		if(maxUploadImages<=0) maxUploadImages=9;
		return maxUploadImages;
	}

	public FormItem required(boolean required) {
		mDetail.setBool(CellDataRequired, required);
		return this;
	}

	public boolean required() {
		boolean required=false;
		// An explicit flag wins even when it is false, so required(false) hides FormData's rule
		// for this key. FormData is asked only when the flag was never set, and with no FormData
		// the answer is false.
		if(mDetail.has(CellDataRequired)) {
			required=mDetail.getBool(CellDataRequired);
		} else {
			FormData formData=formData();
			String formKey = formKey();
			required=formData!=null ? formData.isRequired(formKey) : false;
		}
		return required;
	}

	public String getErrorMessage() {
		FormData formData=formData();
		String formKey = formKey();
		String error=formData!=null ? formData.getErrorMessage(formKey) : null;
		return error;
	}

	public String getNormalMessage() {
		FormData formData=formData();
		String formKey = formKey();
		String error=formData!=null ? formData.getNormalMessage(formKey) : null;
		return error;
	}


	public FormItem maxInput(int maxInput) {
		mDetail.setInt(CellMaxInputNumType, maxInput);
		return this;
	}

	public int maxInput() {
		return mDetail.getInt(CellMaxInputNumType);
	}

	public FormItem lineView(int enable) {
		mDetail.setInt(CellDataLineView, enable);
		return this;
	}
	
	public int lineView() {
		return mDetail.getInt(CellDataLineView);
	}

	public FormItem hint(String hint) {
		mDetail.setString(CellDataHint, hint);
		return this;
	}
	
	public FormItem hint(int hintResID) {
		mDetail.setString(CellDataHint, AppCoreInfo.getString(hintResID));
		return this;
	}
	
	public String hint() {
		return mDetail.getString(CellDataHint);
	}
	
	public FormItem inputTypeEmail() {
		// Each input type joins a class with a variation by bitwise OR, following Android's
		// InputType scheme.
		mDetail.setInt(CellInputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		return this;
	}
	
	public FormItem inputTypeUrl() {
		mDetail.setInt(CellInputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		return this;
	}
	
	public FormItem inputTypeNumber() {
		mDetail.setInt(CellInputType, InputType.TYPE_CLASS_NUMBER);
		return this;
	}
	
	public FormItem inputTypePhone() {
		mDetail.setInt(CellInputType, InputType.TYPE_CLASS_PHONE);
		return this;
	}
	
	public FormItem inputTypeText() {
		mDetail.setInt(CellInputType, InputType.TYPE_CLASS_TEXT);
		return this;
	}
	
	public FormItem inputTypePassword() {
		mDetail.setInt(CellInputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return this;
	}
	
	public int inputType() {
		// Falls back to plain text when no type was chosen. hasInputType tells this default apart
		// from an explicit inputTypeText call.
		return mDetail.has(CellInputType) ? mDetail.getInt(CellInputType) : InputType.TYPE_CLASS_TEXT;
	}
	
	public boolean hasInputType() {
		return mDetail.has(CellInputType);
	}
}
