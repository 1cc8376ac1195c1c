/*
 * Yes/no radio cell that stores "1" or "0" in the form item. bindView keeps the view with id
 * radioYes in mRadioButtonNo and the view with id radioNo in mRadioButtonYes. Both onClick and
 * bindData go by the view each field holds, so "1" always pairs with the radioYes view and "0"
 * with the radioNo view. A click writes the code to the item's value and formValue, and bindData
 * maps it back to a checked button, clearing the group for any other value.
 */
package com.zalvoria.libsv2.form.cells;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormItemUtil;

public class FormYesOrNoCell extends FormBasicCell implements View.OnClickListener
{
    private RadioGroup mRadioGroup = null;
    private RadioButton mRadioButtonYes = null;
    private RadioButton mRadioButtonNo = null;

    public FormYesOrNoCell(){
        super();
    }

    @Override
    public int getCellViewLayoutID(){
        return R.layout.form_yes_or_no_item;
    }

    @Override
    public void bindView(){
        super.bindView();
        mRadioGroup     = (RadioGroup)this.findViewById(R.id.itemRadioGroup);
        mRadioButtonNo       = (RadioButton)this.findViewById(R.id.radioYes);
        mRadioButtonYes       = (RadioButton)this.findViewById(R.id.radioNo);

        mRadioButtonNo.setOnClickListener(this);
        mRadioButtonYes.setOnClickListener(this);
    }

    public final String YES = "1";//是
    public final String NO = "0";//否

    @Override
    public void onClick(View v) {
        // As in the other radio cells, the group's checked id, not the clicked view, selects the
        // code. An id matching neither button leaves the item as it was.
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        if( checkedId == R.id.radioYes ){
            mFormItem.value(YES);
            FormItemUtil.with(mDetail).formValue(YES);
        }else if( checkedId == R.id.radioNo ){
            mFormItem.value(NO);
            FormItemUtil.with(mDetail).formValue(NO);
        }
    }

    @Override
    public void bindData(){
        super.bindData();
        String value = mFormItem.value();
        // "1" is the YES code, so it checks the radioYes view held in mRadioButtonNo, and "0"
        // checks the radioNo view held in mRadioButtonYes.
        if( "1".equals(value) ){
            mRadioButtonNo.setChecked(true);
        }else if( NO.equals(value) ){
            mRadioButtonYes.setChecked(true);
        }else{
            mRadioGroup.clearCheck();
        }
    }
}
