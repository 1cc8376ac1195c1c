/*
 * Shows one notification to a student: its content and post time, each hidden when empty, and a
 * read-status label.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class NotificationStudentListCell extends DataCell{
	private TextView mContent;
	private TextView mPostTime;
	private TextView mStatusText;
	@Override	
	public int getCellViewLayoutID() {
		return R.layout.notification_student_list_cell;
	}

	/**
	 * Looks up the three views once; bindData writes into them and needs this to have run first.
	 */
	public void bindView() {
		mContent = (TextView) findViewById(R.id.item_title);
		mPostTime = (TextView) findViewById(R.id.item_post_time);
		mStatusText = (TextView) findViewById(R.id.item_status);
		
	}

	public void bindData() {

		if (!TextUtils.isEmpty(mDetail.getString("content"))) {
			mContent.setText(mDetail.getString("content"));
			
			mContent.setVisibility(View.VISIBLE);
		} else {
			mContent.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mDetail.getString("postTime"))){
			mPostTime.setText(mDetail.getString("postTime"));
			mPostTime.setVisibility(View.VISIBLE);
		}else{
			mPostTime.setVisibility(View.GONE);
		}
		
		// isRead picks both the label text and its background: green for read, red for unread. The
		// label is always visible, unlike the two text fields.
		if(mDetail.getBool("isRead")){
			mStatusText.setText("已读");
			mStatusText.setBackgroundResource(R.drawable.common_corner_2dp_green_bg);
		}else{
			mStatusText.setText("未读");
			mStatusText.setBackgroundResource(R.drawable.common_corner_2dp_red_bg);
		}
		
	}
}
