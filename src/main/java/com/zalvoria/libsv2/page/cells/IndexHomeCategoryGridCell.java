/*
 * Fills one home-page category grid tile with a title and an icon taken from the item's resId.
 */
package com.zalvoria.libsv2.page.cells;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class IndexHomeCategoryGridCell extends DataCell {
    private TextView mTextView;
    private ImageView mGridIcon;

    public IndexHomeCategoryGridCell() {
    }

    public int getCellViewLayoutID() {
        return R.layout.index_home_grid_item;
    }

    @Override
    public void bindView() {
        mGridIcon = (ImageView) findViewById(R.id.home_page_gridview_imageview);
        mTextView = (TextView) findViewById(R.id.home_page_gridview_textview);
    }

    @Override
    public void bindData() {
        mTextView.setText(mDetail.getString("title"));
        // A resId of 0 falls back to the circular error placeholder; any non-zero value is loaded
        // as a drawable resource, so it must be a valid one.
        if(mDetail.getInt("resId")!=0){
            mGridIcon.setImageDrawable(AppMain.getApp().getResources().getDrawable(mDetail.getInt("resId")));
        }else{
            mGridIcon.setImageDrawable(AppMain.getApp().getResources().getDrawable(R.drawable.common_image_circle_placeholder_error));
        }
    }

}
