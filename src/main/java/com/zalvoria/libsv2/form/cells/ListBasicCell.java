/*
 * Abstract base for list rows: it wraps the row's data as a ListItem and fills the optional title,
 * value, description and arrow views, skipping any view the layout lacks. It also draws separators
 * from the row's position in the adapter and the next row's top10Dp flag. A row that starts a new
 * group gets a 10dp gap and its own top line. The row just before it, and the last row, get a
 * solid bottom line instead of the split-line drawable. Subclasses supply the layout.
 */
package com.zalvoria.libsv2.form.cells;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.ListItem;
import com.zalvoria.libsv2.form.ListItemUtil;

public abstract class ListBasicCell extends DataCell {
	protected View mTopLine;
	protected View mBottomLine;
    protected ImageView mArrow;
    protected TextView mTitle;
    protected TextView mValue;
    protected TextView mDesc;
    protected ListItem mListItem = null;

    @Override
    public void bindView(){
    	// ListItem view of mDetail, rebuilt again in bindData so it tracks the data of the current
    	// bind.
    	mListItem = ListItemUtil.with(mDetail);
    	mArrow = (ImageView)this.findViewById(R.id.item_arrow);
    	mTopLine = this.findViewById(R.id.item_top_line);
        mBottomLine = this.findViewById(R.id.item_bottom_line);
        mTitle = (TextView) findViewById(R.id.item_title);
        mValue = (TextView) findViewById(R.id.item_value);
        mDesc = (TextView) findViewById(R.id.item_desc);
    }

    @Override
    public void bindData(){
    	mListItem = ListItemUtil.with(mDetail);
    	if( mTopLine != null ) {
            // A top10Dp row gets a 10dp top margin and a visible line. Otherwise only the row at
            // position 0 shows a top line, in solid #d7d7d7, and other rows hide it.
            if (mListItem.top10Dp()) {
            	ViewUtil.width(mTopLine).setMarginTopDp(10);
                mTopLine.setVisibility(View.VISIBLE);
            } else {
            	ViewUtil.width(mTopLine).setMarginTopDp(0);
                if (mPosition == 0) {
                    mTopLine.setVisibility(View.VISIBLE);
                    mTopLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
                } else {
                    mTopLine.setVisibility(View.GONE);
                }
            }
        }

    	if( mBottomLine != null ) {
            // The bottom line is solid #d7d7d7 for the last row and for any row whose next item
            // has top10Dp, closing the group above the gap. Every other row uses the split-line
            // drawable. With 4 rows where row 2 has top10Dp, rows 1 and 3 get solid lines and rows
            // 0 and 2 get the drawable.
            if (mPosition == (mAdapter.getDataCount()-1)) {
                mBottomLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
            } else {
                // mPosition+1 is in range here, because the last row was handled above.
                if (FormItemUtil.with(mAdapter.getDataItem(mPosition+1)).top10Dp()) {
                    mBottomLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
                } else {
                    mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
                }
            }
        }
    
    	if( mArrow != null) {
    		if( mListItem.hasArrow() ){
    			mArrow.setVisibility(View.VISIBLE);
    		}else{
    			mArrow.setVisibility(View.GONE);
    		}
    	}
    	
    	if( mTitle != null ){
            mTitle.setText(mListItem.title());
        }
        if( mValue != null ){
            mValue.setText(mListItem.value());
        }
        if( mDesc != null ){
            String desc = mListItem.desc();
            // An empty or null description hides its view.
            if( TextUtils.isEmpty(desc)){
                mDesc.setVisibility(View.GONE);
            }else{
                mDesc.setVisibility(View.VISIBLE);
                mDesc.setText(desc);
            }
        }
    }

}
