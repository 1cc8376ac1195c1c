/*
 * Empty-list cell that shows the result message with an invite button; the button opens the local
 * contacts screen from the adapter's context.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.MineLocalContactsActivity;

/**
 * 空白页显示 并且带邀请好友按钮
 * ClassName: NoFriendsEmptyCell
 * @Description: 空白页显示 并且带邀请好友按钮
 */
public class NoFriendsEmptyCell extends DataCell{
	protected Button mButton;
	protected TextView mTextView;
    @Override
    public int getCellViewLayoutID() {
        return R.layout.insurance_list_empty_item;
    }

    @Override
    public void bindView() {
    	mTextView = (TextView) findViewById(R.id.item_text);
    	mButton = (Button) findViewById(R.id.item_button);
    	mButton.setText("邀请好友");
    	mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The adapter's context is cast to Activity, so this cell must only be used in
			    // lists created with an Activity context, or the cast throws.
			    MineLocalContactsActivity.showMineLocalContactsActivity((Activity)mAdapter.getContext());
			}
		});
    }

    @Override
    public void bindData() {
    	mButton.setVisibility(View.VISIBLE);
    	mTextView.setText(mAdapter.getDataList().message);
    }

}
