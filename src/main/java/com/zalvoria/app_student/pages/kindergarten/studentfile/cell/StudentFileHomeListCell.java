/*
 * Binds one row of the child-info list: it shows the row's role name and real name and, when the
 * row is tapped, opens the phone dialer with the row's phone number.
 */
package com.zalvoria.app_student.pages.kindergarten.studentfile.cell;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class StudentFileHomeListCell extends DataCell{
    private RelativeLayout mLayout;
    private TextView mRoleName;
    private TextView mRealName;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.student_file_home_listview_cell;
    }

    @Override
    public void bindView() {
        mLayout = (RelativeLayout) this.findViewById(R.id.tearcher_item_layout);
        mRoleName = (TextView) this.findViewById(R.id.item_role_name);
        mRealName = (TextView) this.findViewById(R.id.item_real_name);
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read from mDetail at click time, not at bind time, so the dial uses
                // whatever row data the cell holds when tapped; a row with an empty or missing
                // phone ignores the tap.
                if (!TextUtils.isEmpty(mDetail.getString("phone"))) {
                    Intent intent = new Intent();
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:" + mDetail.getString("phone")));
                    mAdapter.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bindData() {
        mRoleName.setText(mDetail.getString("roleName"));
        mRealName.setText(mDetail.getString("realName"));
    }
}
