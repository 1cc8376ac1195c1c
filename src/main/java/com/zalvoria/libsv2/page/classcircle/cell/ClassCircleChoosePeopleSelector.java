/*
 * Builds a letter-indexed people list in which each person row can be ticked on or off, using the
 * is_letter_section flag to split rows into section headers and person rows. The ticked rows live
 * in one set owned by the selector and shared by every person cell, so a recycled cell takes its
 * tick from that set rather than from its own last state. Each tap on a row's checkbox area flips
 * the tick, updates the set and then reports the new state and the row to the optional
 * OnCheckListener.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class ClassCircleChoosePeopleSelector  extends DataCellSelector{
	private OnCheckListener mOnCheckListener;
	/**
	 * The rows ticked so far, shared by all content cells; since it is a HashSet, membership goes
	 * by DataItem's equals and hashCode, and two equal items count as one tick.
	 */
	private final Set<DataItem> mCheckedItems = new HashSet<DataItem>();

	@Override
	protected Class<?>[] getCellClasses() {
		return new Class<?>[] { CreateGroupTitleCell.class,
				CreateGroupContentCell.class };
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		// A row flagged is_letter_section gets a header showing its sort_letter, and every other
		// row gets a tickable person cell.
		if (adapter.getDataItem(position).getBool("is_letter_section")) {
			return CreateGroupTitleCell.class;
		} else {
			return CreateGroupContentCell.class;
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

	private class CreateGroupContentCell extends DataCell {
		private TextView mName;
		private ImageView mImageViewPic;
		private LinearLayout mCheckBoxLayout;
		private CheckBox mCheck;
		/**
		 * The tick state of the bound row; bindData restores it from the rows ticked so far, kept
		 * by the selector.
		 */
		private boolean mIsCheck = false;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_activity_choose_people_give_power_cell;
		}

		@Override
		public void bindView() {
			mCheckBoxLayout = (LinearLayout) findViewById(R.id.check_box_layout);
			mImageViewPic = (ImageView) findViewById(R.id.item_image);
			mCheck = (CheckBox) findViewById(R.id.item_checkbox);
			mName = (TextView) findViewById(R.id.item_name);

			mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap flips the tick, keeping the field, the shared set and the checkbox
					// in step before the listener is told. With no listener set, a tap only
					// changes the tick state.
					if (!mIsCheck) {
						mIsCheck = true;
						mCheckedItems.add(mDetail);
						mCheck.setChecked(true);
						if (mOnCheckListener != null) {
							mOnCheckListener.check(mIsCheck, mDetail);
						}
					} else {
						mIsCheck = false;
						mCheckedItems.remove(mDetail);
						mCheck.setChecked(false);
						if (mOnCheckListener != null) {
							mOnCheckListener.check(mIsCheck, mDetail);
						}
					}

				}
			});

		}

		@Override
		public void bindData() {
			mIsCheck = mCheckedItems.contains(mDetail);
			mCheck.setChecked(mIsCheck);
			// Shows the nickName and falls back to friendUserId when the nickName is null or
			// empty.
			if (!TextUtils.isEmpty(mDetail.getString("nickName"))) {
				mName.setText(mDetail.getString("nickName"));
			}else{
				mName.setText(mDetail.getString("friendUserId"));
			}
			// With a URL, the avatar is resized to 42 dp on each side, cropped to a circle and
			// replaced by the default head picture on error. Without a URL, the default picture
			// loads directly.
			if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
				Picasso.with(getContext())
						.load(mDetail.getString("headImgUrl"))
						.resize(DeviceUtil.dip2px(42), DeviceUtil.dip2px(42))
						.transform(new MaxInnerCircleTransformation())
						.centerCrop()
						.placeholder(R.drawable.common_image_circle_placeholder)
						.error(R.drawable.mine_mom_circle_headpic_default)
						.into(mImageViewPic);
			}else{
				Picasso.with(getContext())
				.load(R.drawable.mine_mom_circle_headpic_default)
				.into(mImageViewPic);
			}
		}

	}

	/**
	 * Optional: while it is unset, taps still update the ticks but report them to no one.
	 */
	public void setmOnCheckListener(OnCheckListener onCheckListener) {
		this.mOnCheckListener = onCheckListener;
	}

	public interface OnCheckListener {
		public void check(boolean isCheck, DataItem detail);
	}
}
