/*
 * Sets up a teacher notification row with publish, modify and delete buttons that share one
 * listener, which tells them apart by comparing the tapped view with the three fields. Each tap
 * shows a tip naming the tapped field. Modify also opens the publish screen with the row's data
 * and its classId. bindData is empty, so the row shows only what the layout itself provides.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.ClassCircleNotificationPublishActvity;

public class ClassCircleNotificationListCell extends DataCell {

	private TextView mPublishText = null;
	private TextView mModifyText = null;
	private TextView mDeletetext = null;
	private View.OnClickListener mClickListener = null;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.classcircle_teacher_notification_list_cell;
	}

	@Override
	public void bindView() {
		mPublishText = (TextView) findViewById(R.id.item_publish);
		mModifyText = (TextView) findViewById(R.id.item_modify);
		mDeletetext = (TextView) findViewById(R.id.item_delete);

		mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == mPublishText) {
					Tips.showTips("mPublishText");
				} else if (v == mModifyText) {
					Tips.showTips("mModifyText");
					// The listener reads mDetail at tap time, so a recycled cell passes the
					// current row's data. The context must be an Activity.
					ClassCircleNotificationPublishActvity.showActivitesDetailActivity((Activity) getContext(), mDetail, mDetail.getString("classId"));
				} else if (v == mDeletetext) {
					Tips.showTips("mDeletetext");
				}
			}
		};

		mPublishText.setOnClickListener(mClickListener);
		mModifyText.setOnClickListener(mClickListener);
		mDeletetext.setOnClickListener(mClickListener);

	}

	@Override
	public void bindData() {

	}
}
