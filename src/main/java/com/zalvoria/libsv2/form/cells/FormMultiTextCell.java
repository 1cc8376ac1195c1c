/*
 * Read-only summary of a multi-line value that shows the length StrUtil.getCnWordsLength measures
 * instead of the text itself, and hides the label when the value is empty.
 */
package com.zalvoria.libsv2.form.cells;

import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.StrUtil;
import com.zalvoria.libsv2.R;

public class FormMultiTextCell extends FormBasicHintCell
{
    protected TextView mValue;

    public FormMultiTextCell(){super();}

    @Override
    public int getCellViewLayoutID(){
        return R.layout.form_text_arrow_item;
    }

    @Override
    public void bindView(){
        super.bindView();
        mValue = (TextView) findViewById(R.id.item_value);
    }

    @Override
    public void bindData(){
        super.bindData();
        if( mValue != null ){
            // If getCnWordsLength returns 12, the label reads 已输入12字. An empty value hides the
            // label.
            if( mFormItem.value().length()>0 ){
                mValue.setVisibility(View.VISIBLE);
                mValue.setText("已输入"+ StrUtil.getCnWordsLength(mFormItem.value())+"字");
            }else{
                mValue.setVisibility(View.GONE);
            }
        }
    }
}
