/*
 * Text-entry form row: an EditText whose edits are written back to the item, with the hint shown
 * while the field is empty. bindView attaches a CommonTextWatcher whose handler, on each text
 * change, toggles the hint and stores the trimmed text in both value and formValue. bindData loads
 * the item's value into the field while the watcher is detached, then applies the input type and
 * length limit.
 */
package com.zalvoria.libsv2.form.cells;

import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.ui.CommonTextWatcher;

/**
 * 编辑器
 * 显示提示
 */
public class FormEditorCell extends FormBasicHintCell{
	protected EditText mEditValue;
	
	protected CommonTextWatcher mTextWatcher;
	private int mMaxInputNum = 0;//最大输入字符
	@Override
	public int getCellViewLayoutID() {
		return R.layout.from_edittext_arrow_item;
	}

	@Override
	public void bindView() {
		super.bindView();
		
		mEditValue = (EditText)findViewById(R.id.item_edit_value);
		if(mEditValue != null){
			mTextWatcher = CommonTextWatcher.bind(getCellView(), R.id.item_edit_value, R.id.item_edit_value_content_clean, new MessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					// edit text content changed
					if(msg.what == CommonTextWatcher.COMMON_TEXT_CHANGED){
						if(mHint != null){
							// The hint shows only when the field is empty and the item has hint
							// text.
							if(!ViewUtil.notEmptyTextView(mEditValue) && !TextUtils.isEmpty(mFormItem.hint())){
								mHint.setVisibility(View.VISIBLE);
								mHint.setText(mFormItem.hint());
							}else{
								mHint.setVisibility(View.GONE);
							}
						}
						// Trimmed before storing, so "  ab " is saved as "ab"; an empty field
						// saves "".
						String value = "";
						if(ViewUtil.notEmptyTextView(mEditValue)){
							value = mEditValue.getText().toString().trim();
						}
						mFormItem.value(value);
						mFormItem.formValue(value);
					}
				}
			});
		}
	}
	@Override
	public void bindData() {
		super.bindData();

		if(mEditValue != null){
			// Detached so that setText does not send the item's own value back through the
			// handler.
			mEditValue.removeTextChangedListener(mTextWatcher);
			String textStr = mFormItem.value();
			// Text longer than the configured maximum is cut before display, e.g. a 20-char value
			// shows its first 18 when maxInput is 18.
			if (mFormItem.maxInput()!=0 && textStr.length()>mFormItem.maxInput()){
				textStr = textStr.substring(0,mFormItem.maxInput());
			}
			mEditValue.setText(textStr);
			mTextWatcher.checkTextCleaner();
			mEditValue.addTextChangedListener(mTextWatcher);

			// TYPE_CLASS_TEXT is used when the item sets no type; the field is only changed when
			// the type differs from its current one.
			int inpoutType = InputType.TYPE_CLASS_TEXT;
			if(mFormItem.hasInputType()){
				inpoutType = mFormItem.inputType();
			}
			if(inpoutType != mEditValue.getInputType()){
				mEditValue.setInputType(mFormItem.inputType());
			}
			// With maxInput 0 no filter is set here, so any filters already on the field stay in
			// place.
			if (mFormItem.maxInput()!=0){
				mMaxInputNum = mFormItem.maxInput();
				InputFilter[] filters = {new InputFilter.LengthFilter(mMaxInputNum)};
				mEditValue.setFilters(filters);
			}
			
		}
	}
}
