/*
 * Lists contacts under letter headers, using a header cell for rows flagged is_letter_section and
 * a contact cell for all other rows. A contact's tick is kept on its own DataItem under isChecked.
 * A tap flips that flag and the icon, and every later bindData redraws the icon from the flag, so
 * nothing outside the row learns of the change. Each contact row also shows its nickname and a
 * circular head picture, and hides its divider when it is the final row.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class ClassCircleContactCellSelector extends DataCellSelector {
	
	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[] {
				CreateGroupTitleCell.class,
				CircleClassContactDataCell.class
				};
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		if(adapter.getDataItem(position).getBool("is_letter_section")){
			return CreateGroupTitleCell.class;
		}else{
			return CircleClassContactDataCell.class;
		}
	}

	private class CreateGroupTitleCell extends DataCell {
		
		private TextView mTitle;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.create_group_title_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
		}

		@Override
		public void bindData() {
			mTitle.setText(mDetail.getString("sort_letter"));
		}
	}
	
	private class CircleClassContactDataCell extends DataCell {
		protected TextView mName;
		protected ImageView mHeadpic;
		protected View mBottomLine;
		protected LinearLayout mLayout;
		protected ImageView mCheck;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_contact_item;
		}
		
		@Override
		public void bindView() {
			mLayout = (LinearLayout) findViewById(R.id.main_layout);
			mBottomLine = findViewById(R.id.item_bottom_line);
			mName = (TextView)findViewById(R.id.item_name);
			mHeadpic = (ImageView)findViewById(R.id.item_headpic);
			mCheck = (ImageView)findViewById(R.id.item_check);
			mLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Because the tap stores the new state on the row's data rather than in the
					// cell, a recycled view picks up the right icon when it is bound again.
					if(mDetail.getBool("isChecked")){
						mDetail.setBool("isChecked", false);
						// The click sets the image resource, as bindData does.
						mCheck.setImageResource(R.drawable.classring_choose_picture_empowermanage_icon_normal);
					}else{
						mDetail.setBool("isChecked", true);
						mCheck.setImageResource(R.drawable.classring_choose_picture_empowermanage_selected);
					}
				}
			});
		}

		@Override
		public void bindData() {
			// An empty nickname makes the name INVISIBLE rather than GONE, so the row keeps its
			// space and layout.
			if(TextUtils.isEmpty(mDetail.getString("nickName"))){
				mName.setVisibility(View.INVISIBLE);
			}else{
				mName.setVisibility(View.VISIBLE);
				mName.setText(mDetail.getString("nickName"));
			}
			if(mDetail.getBool("isChecked")){
				mCheck.setImageResource(R.drawable.classring_choose_picture_empowermanage_selected);
			}else{
				mCheck.setImageResource(R.drawable.classring_choose_picture_empowermanage_icon_normal);
			}
			// With a URL, the avatar is sized to STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP on both
			// sides, then cropped, circled and given the default picture on error. Without a URL,
			// the default picture loads directly.
			if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
				Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
				.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP)).centerCrop()
				.transform(new MaxInnerCircleTransformation())
				.placeholder(R.drawable.common_image_circle_placeholder)
				.error(R.drawable.mine_mom_circle_headpic_default)
				.into(mHeadpic);
			}else{
				Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadpic);
			}
			// The divider is hidden only under the adapter's last row: with 5 rows, position 4
			// hides it and positions 0 to 3 show it. Header rows count toward that total.
			if(mPosition == mAdapter.getDataCount()-1){
				mBottomLine.setVisibility(View.GONE);
			}else{
				mBottomLine.setVisibility(View.VISIBLE);
			}
		}
	}
}
