/*
 * Multi-line text entry cell with a live count of the input against a limit. bindView wires a
 * CommonTextWatcher whose handler runs on each text change: it toggles the hint, copies the
 * trimmed text into the item's value and formValue, and refreshes the counter. bindData then loads
 * the stored value into the field without triggering that handler and installs the length filter.
 * bindView must run before bindData, because bindData uses mTextWatcher and mEditValue.
 */
package com.zalvoria.libsv2.form.cells;

import android.graphics.Color;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.StrUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.ui.CommonTextWatcher;

public class FormMultiEditCell extends FormBasicHintCell
{
    protected EditText mEditValue;
    protected CommonTextWatcher mTextWatcher;
    private TextView mTextNum;
    /**
     * Default limit, replaced in bindData when intFlag is non-zero. When intFlag is zero the limit
     * keeps whatever value it last held, which is 500 on a fresh cell.
     */
    private int mMaxInputNum = 500;


    public FormMultiEditCell(){super();}

    @Override
    public int getCellViewLayoutID(){
        return R.layout.form_multi_edit_text_item;
    }

    @Override
    public void bindView(){
        super.bindView();
        mEditValue = (EditText) findViewById(R.id.item_edit_value);
        mTextNum = (TextView)findViewById(R.id.text_num);
        if( mEditValue != null ){
            mTextWatcher = CommonTextWatcher.bind(
                    getCellView(),
                    R.id.item_edit_value,
                    R.id.item_edit_value_content_clean,
                    new MessageHandler(){
                        @Override
                        public void handleMessage(Message msg) {
                            // Only message COMMON_TEXT_CHANGED from the watcher is handled; any other code is
                            // ignored.
                            if( msg.what == CommonTextWatcher.COMMON_TEXT_CHANGED  ){
                                if( mHint != null ){
                                    // The hint is shown only while the field is empty and the item
                                    // has hint text, and is hidden otherwise.
                                    if( (!ViewUtil.notEmptyTextView(mEditValue)) && (!TextUtils.isEmpty(mFormItem.hint())) ){
                                        mHint.setVisibility(View.VISIBLE);
                                        mHint.setText(mFormItem.hint());
                                    }else{
                                        mHint.setVisibility(View.GONE);
                                    }
                                }
                                // Empty text is stored as "", and non-empty text is stored
                                // trimmed, in both value and formValue.
                                String editValue = "";
                                if( ViewUtil.notEmptyTextView(mEditValue) ){
                                    editValue = mEditValue.getText().toString().trim();
                                }
                                mFormItem.value(editValue);
                                mFormItem.formValue(editValue);
                                
                                // The counter uses the untrimmed text. With a limit of 500 and a
                                // measured length of 120 it reads "120/500", and the remaining 380
                                // keeps it gray. At 500 the remaining count is 0, so the counter
                                // turns red.
                                String content=mEditValue.getText().toString();
                                int cnWordsNum=mMaxInputNum-StrUtil.getCnWordsLength(content);
                                mTextNum.setText(StrUtil.getCnWordsLength(content)+"/"+mMaxInputNum);
                                if (cnWordsNum>0) {
                                	mTextNum.setTextColor(Color.parseColor("#797979"));
								}
                                else {
                                	mTextNum.setTextColor(Color.parseColor("#ff0000"));
								}
                                
                            }
                        }
                    } );
        }
    }

    @Override
    public void bindData(){
        super.bindData();

        String title = mFormItem.title();
        if( mTitle != null ){
            mTitle.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);
        }

        if( mReauired != null ){
            mReauired.setVisibility(((!TextUtils.isEmpty(title)) && mFormItem.required())?View.VISIBLE:View.GONE);
        }
        if( mEditValue != null ){
            mEditValue.setSingleLine(false);
            // The watcher is detached while the stored value is written, so this programmatic
            // setText does not run the handler and write the text back into the item. It is
            // reattached right after.
            mEditValue.removeTextChangedListener(mTextWatcher);

            // Clearing the filters before setText stops a length filter left from an earlier bind
            // from cutting the stored value. The new limit is installed below.
            mEditValue.setFilters(new InputFilter[0]);
            mEditValue.setText(mFormItem.value());
            mTextWatcher.checkTextCleaner();
            mEditValue.addTextChangedListener(mTextWatcher);
        }
        
        //设置最大可输入数
        if (mFormItem.intFlag() != 0) {
			mMaxInputNum = mFormItem.intFlag();
		}
        // The LengthFilter caps the characters typed from here on at mMaxInputNum.
        InputFilter[] filters = { new InputFilter.LengthFilter(mMaxInputNum) };   
        mEditValue.setFilters(filters);
        //设置初始字数显示
        if (mTextNum!=null) {
        	// The initial count is taken from formValue, while the handler later counts the text
        	// in the field.
        	mTextNum.setText(StrUtil.getCnWordsLength(mFormItem.formValue())+"/"+mMaxInputNum);
		}
        
    }
}
