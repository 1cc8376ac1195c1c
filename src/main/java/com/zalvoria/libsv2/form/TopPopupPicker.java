/*
 * Full-screen picker popup on DataPopupWindow, inflated from its own window layout but sharing
 * FormPopupPicker's row layout. Tapping the outer container dismisses it. Rows skip the divider on
 * the first item, and their text uses a pressed-state colour list whose second colour differs from
 * FormPopupPicker's.
 */
package com.zalvoria.libsv2.form;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;

import java.util.ArrayList;

public class TopPopupPicker extends DataPopupWindow {

    public static TopPopupPicker build() {
        return new TopPopupPicker(AppMain.getApp());
    }
    public TopPopupPicker(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.layout.libsv2_top_popup_picker_window);
        // The window fills the screen, so a tap on this outer layout closes the picker.
        getContentView().findViewById(R.id.popup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Rows are drawn by PopupPickerCell below, not by the default cell.
        setMenuCellClass(PopupPickerCell.class);
    }

    public static class PopupPickerCell extends PopupMenuCell {
        public PopupPickerCell(ArrayList<DataPopupItem> items) {
            super(items);
        }

        @Override
        public int getCellViewLayoutID() {
            return R.layout.libsv2_form_popup_picker_list_item;
        }
        protected View mTopLine;
        @Override
        public void bindView() {
            mTextView = (TextView) findViewById(R.id.item_text);
            // mTopLine must be found here, before bindData sets its visibility.
            mTopLine = findViewById(R.id.item_top_line);
            mTextView.setTextColor(ViewUtil.buildPressedListColor(Color.parseColor("#ff0000"), Color.parseColor("#ffffff")));
        }

        @Override
        public void bindData() {
            super.bindData();
            // Position 0 hides its divider so no line shows above the top item.
            mTopLine.setVisibility(mPosition == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
