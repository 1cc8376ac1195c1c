/*
 * Data list view for the friend profile. It puts a header holding an avatar image and a name text
 * above the data rows, and exposes both views so the activity can fill them once details load.
 */
package com.zalvoria.app_student.pages.mine.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.list.DataListView;

public class MineFrinendInfoListView extends DataListView {

	private ImageView mUserIcon;
	private TextView mUserName;

	public MineFrinendInfoListView(Context context) {
		super(context);
	}

	public MineFrinendInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MineFrinendInfoListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The header is inflated and added, and its two views are looked up, before super.init runs.
	 * getUserIcon and getUserName return null until this method has run.
	 */
	protected void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.mine_contact_friendinfo_activity_listview_headview,
				null);
		addHeaderView(view);

		this.mUserIcon = ((ImageView) view
				.findViewById(R.id.mine_friend_headimg));
		this.mUserName = ((TextView) view.findViewById(R.id.mine_friend_name));

		super.init(context);
	}

	public ImageView getUserIcon() {
		return this.mUserIcon;
	}

	public TextView getUserName() {
		return this.mUserName;
	}
}
