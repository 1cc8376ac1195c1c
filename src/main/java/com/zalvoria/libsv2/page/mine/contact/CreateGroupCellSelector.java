/*
 * Renders friend rows for the group pickers: rows flagged is_letter_section become letter headers,
 * and the rest become checkbox rows. Each content row reads and writes the isChecked and
 * isAlreadyChecked flags on its data item. It reports real toggles through the OnCheckListener set
 * by the hosting activity, which owns the count and the id list.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;

public class CreateGroupCellSelector extends DataCellSelector {
    /**
     * One listener shared by every content cell; while it is null, toggles are not reported.
     */
    private OnCheckListener mOnCheckListener;

    public void setmOnCheckListener(OnCheckListener onCheckListener) {
        this.mOnCheckListener = onCheckListener;
    }

    @Override
    protected Class<?>[] getCellClasses() {
        return new Class<?>[] {
                CreateGroupTitleCell.class, CreateGroupContentCell.class
        };
    }

    /**
     * Items with is_letter_section true map to the header cell and all others to the content cell;
     * both classes are listed in getCellClasses.
     */
    @Override
    public Class<?> getCellClass(DataAdapter adapter, int position) {
        return adapter.getDataItem(position).getBool("is_letter_section") ? CreateGroupTitleCell.class
                : CreateGroupContentCell.class;
    }

    private class CreateGroupContentCell extends DataCell {

        private CheckBox mCheck;
        private TextView mName;
        private RelativeLayout mCheckBoxLayout;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.create_group_content_item;
        }

        @Override
        public void bindView() {
            mCheck = (CheckBox) findViewById(R.id.item_checkbox);
            mName = (TextView) findViewById(R.id.item_name);
            mCheckBoxLayout = (RelativeLayout) findViewById(R.id.check_box_layout);
            // Comparing against the item's isChecked flag means setChecked calls from bindData,
            // which always match that flag, are ignored, so only real toggles reach the listener.
            mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked != mDetail.getBool("isChecked")) {
                        if(CreateGroupCellSelector.this.mOnCheckListener!=null)
                            CreateGroupCellSelector.this.mOnCheckListener.check(isChecked, mDetail);
                    }
                }
            });
            // A tap on the whole row layout flips the checkbox, except for existing members, whose
            // isAlreadyChecked flag makes the tap do nothing; the flip goes through the change
            // listener above.
            mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mDetail.getBool("isAlreadyChecked")) {
                        if (mDetail.getBool("isChecked")) {
                            mCheck.setChecked(false);
                        } else {
                            mCheck.setChecked(true);
                        }
                    }
                }
            });
        }

        @Override
        public void bindData() {
            // Falls back to nickName when name is empty.
            if (TextUtils.isEmpty(mDetail.getString("name"))) {
                this.mName.setText(mDetail.getString("nickName"));
            } else {
                this.mName.setText(mDetail.getString("name"));
            }

            // Existing members are drawn at half opacity with the box disabled; other rows get
            // full opacity back and a box that mirrors isChecked.
            if (mDetail.getBool("isAlreadyChecked")) {
                mCheck.setEnabled(false);
                mCheckBoxLayout.setAlpha(0.5f);
            } else {
                mCheckBoxLayout.setAlpha(1f);
                mCheck.setEnabled(true);
                if (mDetail.getBool("isChecked")) {
                    this.mCheck.setChecked(true);
                } else {
                    this.mCheck.setChecked(false);
                }
            }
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

        /**
         * Shows the section's sort_letter as the header text.
         */
        @Override
        public void bindData() {
            this.mTitle.setText(mDetail.getString("sort_letter"));
        }
    }

    /**
     * Called with add true when a row becomes checked and false when it is unchecked, passing the
     * row's data item.
     */
    public interface OnCheckListener {
        public void check(boolean add, DataItem info);
    }
}
