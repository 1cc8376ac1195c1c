/*
 * Shows a contact's name with two actions. The chat button opens the friend info page for
 * "userId", and the phone button opens the dialer with "phone" filled in. Each action does nothing
 * when its field is empty. The listeners read mDetail when clicked, so they act on whichever
 * record was bound most recently.
 */
package com.zalvoria.libsv2.page.morncheck.cell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;

public class StudentTeacherLinkedCell extends DataCell {
	private TextView mName = null;
	@Override
	public int getCellViewLayoutID() {
		return R.layout.student_teacher_linked_cell;
	}
	@Override
	public void bindView() {
		mName = (TextView) findViewById(R.id.item_name);
		findViewById(R.id.item_chat).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(mDetail.getString("userId"))) {
							// This cast needs the adapter's context to be an Activity.
							MineFriendInfoActivity.showMineFriendInfoActivity(
									(Activity) mAdapter.getContext(),
									mDetail.getString("userId"));
						}
					}
				});
		findViewById(R.id.item_phone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(mDetail.getString("phone"))) {
							// DIAL only opens the dialer with the number filled in and places no
							// call: phone "12345" becomes "tel:12345".
							Intent phoneIntent = new Intent(
									"android.intent.action.DIAL",
									Uri.parse("tel:"
											+ mDetail.getString("phone")));
							getContext().startActivity(phoneIntent); 
						}
					}
				});
	}

	@Override
	public void bindData() {
		// An empty name hides the name view rather than showing blank text.
		if (!TextUtils.isEmpty(mDetail.getString("name"))) {
			mName.setText(mDetail.getString("name"));
			mName.setVisibility(View.VISIBLE);
		} else {
			mName.setVisibility(View.GONE);
		}
	}
}
