/*
 * Chooses the cell type for each contacts-list row and defines both cell types. Rows whose item
 * has isFamily set get a fixed layout with no data, and all other rows get a contact cell. The
 * contact cell draws its divider lines from the row position and the list size, and loads the
 * avatar with Picasso.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * 通讯录列表创建者
 * ClassName: MineContactsListCellSelector
 * @Description: 通讯录列表创建者
 */
public class MineContactsListCellSelector extends DataCellSelector {

    @Override
    protected Class<?>[] getCellClasses() {
        // Declares every cell class this selector can return; getCellClass must only return one of
        // these two.
        return new Class<?>[] { AccessFamilyCell.class, CommonContactsListCell.class };
    }

    @Override
    public Class<?> getCellClass(DataAdapter adapter, int position) {
        // Example: an item with isFamily true gets AccessFamilyCell; a missing or false flag gets
        // CommonContactsListCell.
        return (adapter.getDataItem(position).getBool("isFamily")) ? AccessFamilyCell.class : CommonContactsListCell.class;
    }
    
    /**
     * 通讯录列表项
     * ClassName: CommonContactsListCell
     * @Description: 通讯录列表项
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
    	
    	@Override
    	public void bindView() {
    		mHeadPic = (ImageView) findViewById(R.id.group_icon);
    		mName = (TextView)findViewById(R.id.group_name);
    		mNickName = (TextView)findViewById(R.id.nickName);
    		mTopLine  = findViewById(R.id.item_top_line);
    		mBottomLine  = findViewById(R.id.item_bottom_line);
    	}

    	@Override
    	public void bindData() {
    		// An explicit isTopLine flag forces the top line on; otherwise only the first row
    		// shows it, tinted grey, and every other row hides it, so each branch sets the
    		// visibility.
    		if(mDetail.getBool("isTopLine")) {
    			mTopLine.setVisibility(View.VISIBLE);
    		} else { 
				if((mPosition == 0) ) {
					mTopLine.setVisibility(View.VISIBLE);
					mTopLine.setBackgroundColor(Color.parseColor("#dddddd"));
				} else {
					mTopLine.setVisibility(View.GONE);
				} 
			}
			// Only the last row gets a plain grey bottom line; for example, with 3 items only
			// position 2 does, and positions 0 and 1 get the split-line drawable.
			if(mPosition == mAdapter.getDataCount()-1) {
				mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
			} else {
				mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
			} 
			// With a URL, the avatar is cropped to a circle and resized to the default head size
			// in pixels; without one, the error placeholder is shown directly.
			if(!TextUtils.isEmpty(mDetail.getString("headImgUrl"))){
				Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("headImgUrl"))
					.transform(new MaxInnerCircleTransformation())
					.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
					.centerCrop()
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.common_image_circle_placeholder_error)
					.into(mHeadPic);
			}else{
				Picasso.with(mAdapter.getContext())
				.load(R.drawable.common_image_circle_placeholder_error)
				.into(mHeadPic);
			}
			mName.setText(mDetail.getString("name"));
			mNickName.setText(mDetail.getString("nickName"));
    	}
    }
    
    /**
     * ClassName: AccessFamilyCell
     * @Description: 接入家长
     */
    public class AccessFamilyCell extends CommonSingleTextCell{

        /**
         * Only supplies its fixed layout; the empty bindView and bindData mean nothing on this row
         * depends on item data.
         */
        @Override
        public int getCellViewLayoutID() {
            return R.layout.contact_access_to_family_item;
        }
        
        @Override
        public void bindView() {
            
        }
        
        @Override
        public void bindData() {
        }

    }
}
