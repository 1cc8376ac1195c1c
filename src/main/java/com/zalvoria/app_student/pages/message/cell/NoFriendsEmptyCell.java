/*
 * Empty-state list cell for when there are no friends. It shows the data list's message as text,
 * and its button, labelled "邀请好友", opens the invite-friend screen. bindData uses the views found
 * in bindView, so bindView must run first.
 */
package com.zalvoria.app_student.pages.message.cell;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.mine.contact.InviteFriendActivity;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class NoFriendsEmptyCell extends DataCell {
    protected TextView mTextView;
    protected Button mButton;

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
            public void onClick(View view) {
                // The adapter's context is cast to Activity, so the adapter must be built with an
                // Activity context.
                InviteFriendActivity.showInviteFriendActivity((Activity) mAdapter.getContext());
           }
        });
    }

    @Override
    public void bindData() {
        mButton.setVisibility(View.VISIBLE);
        mTextView.setText(mAdapter.getDataList().message);
    }
}
