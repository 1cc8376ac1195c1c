/*
 * Chooses the cell type for each row of the contacts list. Items flagged isFamily get a fixed
 * add-family layout; all others get a contact row with avatar, name and nickname. getCellClasses
 * declares both types and getCellClass picks one per position, so any class the latter returns
 * must also be listed by the former. Contact rows draw their separator lines according to their
 * position in the adapter.
 */
package com.zalvoria.app_student.pages.mine.cells;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * mine_contacts_list_cell_selector类：我的-联系人-列表的各种Cell 
 */
public class MineContactsListCellSelector extends DataCellSelector {

    @Override
    protected Class<?>[] getCellClasses() {
    	return new Class< ? >[] { 
    			AccessFamilyCell.class,
                CommonContactsListCell.class, 
    			};  
    }

    @Override
    public Class<?> getCellClass(DataAdapter adapter, int position) {
    	DataItem dataItem = adapter.getDataItem(position);
    	// The choice is made per item, so family and contact rows can be mixed in one list.
    	return dataItem.getBool("isFamily") ? AccessFamilyCell.class
				: CommonContactsListCell.class;
    }
    
    
    /**
     * 联系人的Cell，显示头像、名字和昵称
     */
    public class CommonContactsListCell extends DataCell{
    	private ImageView mHeadPic;
    	private TextView mName;
    	private TextView mNickName;
        private View mTopLine;
        private View mBottomLine;
    	
        @Override
		public int getCellViewLayoutID() {
			return R.layout.mine_contacts_list_item;
		}	
    	
		@SuppressWarnings("deprecation")
        @Override
		public void bindView() {
			mHeadPic = (ImageView)findViewById(R.id.group_icon);
			mName=(TextView) findViewById(R.id.group_name);
			mNickName=(TextView) findViewById(R.id.nickName);
			mTopLine=findViewById(R.id.item_top_line);
	        mBottomLine=findViewById(R.id.item_bottom_line);
		}

		@Override
		public void bindData() {
			// An item flagged isTopLine always shows a top separator. Otherwise only the first row
			// shows one, coloured #dddddd, and later rows hide it. In a three-row list without the
			// flag, position 0 shows a top line and positions 1 and 2 do not.
			if(mDetail.getBool("isTopLine"))
            {
			    mTopLine.setVisibility(View.VISIBLE);
            }
			else
			{
			    if(mPosition == 0)
	            {
	                mTopLine.setVisibility(View.VISIBLE);
	                mTopLine.setBackgroundColor(Color.parseColor("#dddddd"));
	            }
	            else 
	            {
	                mTopLine.setVisibility(View.GONE);
	            }    
			}

            // The last row (position count − 1, e.g. 2 in a three-row list) gets a solid #dddddd
            // bottom line, and the other rows get the split-line drawable. Both branches set the
            // background, so each bind replaces the previous one.
            if(mPosition == mAdapter.getDataCount() - 1)
            {
                mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
            }
            else 
            {
            	mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
            }
			
            // With an avatar URL, Picasso loads it cropped to a circle and shows placeholder and
            // error images around the load. With an empty URL, the error drawable is shown
            // directly.
            if(!TextUtils.isEmpty(mDetail.getString("headImgUrl")))
			{
				Picasso.with(mAdapter.getContext())
				.load(mDetail.getString("headImgUrl"))
				.transform(new MaxInnerCircleTransformation())
				.placeholder(R.drawable.common_image_circle_placeholder)
				.error(R.drawable.common_image_circle_placeholder_error)
				.into(mHeadPic);
			}
			else
			{
				Picasso.with(mAdapter.getContext())
				.load(R.drawable.common_image_circle_placeholder_error)
				.into(mHeadPic);
			}
			// Name and nickname come from the item's "name" and "nickName" keys.
			mName.setText(mDetail.getString("name"));
            mNickName.setText(mDetail.getString("nickName"));
		}
    }

    /**添加亲友方式的Cell**/
    public class AccessFamilyCell extends CommonSingleTextCell{
		@Override
		public int getCellViewLayoutID() {
			return R.layout.contact_access_to_family_item;
		}	
    	
		/**
		 * bindView and bindData are empty and do not call super, so no item data is bound and the
		 * row shows its layout as inflated.
		 */
		@Override
		public void bindView() {

		}

		@Override
		public void bindData() {

		}
    }

}
