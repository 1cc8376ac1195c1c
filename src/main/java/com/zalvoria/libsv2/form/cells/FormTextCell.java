/*
 * Shows a form item's value as plain text in the same layout FormMultiTextCell uses.
 */
package com.zalvoria.libsv2.form.cells;

import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv2.R;

public class FormTextCell extends FormBasicHintCell {
    protected TextView mValue;

    public FormTextCell(){
        super();
    }

    @Override
    public int getCellViewLayoutID(){
        return R.layout.form_text_arrow_item;
    }

    @Override
    public void bindView(){
        super.bindView();
        mValue = (TextView) findViewById(R.id.item_value);
        // Made visible once in bindView, because bindData never hides it, unlike
        // FormMultiTextCell, which toggles it on the same layout.
        if( mValue != null ){
            mValue.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindData(){
        super.bindData();
        if( mValue != null ){
            mValue.setText(mFormItem.value());
        }
    }
}
