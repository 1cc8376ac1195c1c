/*
 * Two-choice radio cell that stores "1" for the male button or "2" for the female button in the
 * form item. A click on either button reads the group's checked id and writes the matching code to
 * both the item's value and its formValue. bindData turns the stored value back into a checked
 * button and clears the group for any other value, including null. bindView must run before
 * onClick and bindData, since both use the views it finds.
 */
package com.zalvoria.libsv2.form.cells;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormItemUtil;

public class FormSexChooseCell extends FormBasicCell implements View.OnClickListener
{
    private RadioGroup mRadioGroup = null;
    private RadioButton mRadioButtonFemale = null;
    private RadioButton mRadioButtonMale = null;

    public FormSexChooseCell(){
        super();
    }

    @Override
    public int getCellViewLayoutID(){
        return R.layout.form_sex_choose_item;
    }

    @Override
    public void bindView(){
        super.bindView();
        mRadioGroup     = (RadioGroup)this.findViewById(R.id.itemRadioGroup);
        mRadioButtonMale       = (RadioButton)this.findViewById(R.id.radioMale);
        mRadioButtonFemale       = (RadioButton)this.findViewById(R.id.radioFemale);

        mRadioButtonMale.setOnClickListener(this);
        mRadioButtonFemale.setOnClickListener(this);
    }

    public final String SEXTYPE_MALE="1";//男
    public final String SEXTYPE_FEMALE="2";//女

    @Override
    public void onClick(View v) {
        // The group's checked id is read rather than v, so the stored code follows whichever
        // button the group reports as checked after the click. An id matching neither button
        // leaves the item unchanged.
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        if( checkedId == R.id.radioMale ){
            mFormItem.value(SEXTYPE_MALE);
            FormItemUtil.with(mDetail).formValue(SEXTYPE_MALE);
        }else if( checkedId == R.id.radioFemale ){
            mFormItem.value(SEXTYPE_FEMALE);
            FormItemUtil.with(mDetail).formValue(SEXTYPE_FEMALE);
        }
    }

    @Override
    public void bindData(){
        super.bindData();
        String value = mFormItem.value();
        // Calling equals on the constant lets a null value fall through to clearCheck.
        if( SEXTYPE_MALE.equals(value) ){
            mRadioButtonMale.setChecked(true);
        }else if( SEXTYPE_FEMALE.equals(value) ){
            mRadioButtonFemale.setChecked(true);
        }else{
            mRadioGroup.clearCheck();
        }
    }
}
