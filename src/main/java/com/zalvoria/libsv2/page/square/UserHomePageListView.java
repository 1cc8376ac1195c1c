/*
 * Extends DataListView with a fixed header that holds a user's avatar, nickname and notice;
 * refreshUserInfo fills the header from a fetched page result and makes the list visible.
 */
package com.zalvoria.libsv2.page.square;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.squareup.picasso.Picasso;

public class UserHomePageListView  extends DataListView
{
	private View mHeadView;
	private ImageView mUserIcon;
	private TextView mUserName;
	private TextView mNotice;
	
	public UserHomePageListView(Context context) {
		super(context);
	}
	
	public UserHomePageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserHomePageListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init(Context context) {
		mHeadView = LayoutInflater.from(context).inflate(R.layout.user_homepage_listview_headview, null);
		// The header is added and its child views are looked up before the base init runs.
		addHeaderView(mHeadView);
		
		mUserIcon = (ImageView) mHeadView.findViewById(R.id.homepage_user_icon);
		mUserName = (TextView) mHeadView.findViewById(R.id.homepage_user_name);
		mNotice = (TextView) mHeadView.findViewById(R.id.homepage_notice);
		
		super.init(context);
	}

	public void refreshUserInfo(DataResult result)
	{
		// A failed result leaves the header and the visibility unchanged.
		if(!result.hasError)
		{
			setVisibility(View.VISIBLE);
			// With a non-empty "headImgUrl", the image is scaled into a square of
			// STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP converted to pixels, with a placeholder
			// while it loads and the default head picture on error; without one, the default
			// picture is shown directly.
			if(!TextUtils.isEmpty(result.detailinfo.getString("headImgUrl")))
			{
				Picasso.with(getContext())
						.load(result.detailinfo.getString("headImgUrl"))
						.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP)).centerInside()
						.placeholder(R.drawable.common_image_square_placeholder)
						.error(R.drawable.mine_mom_square_headpic_default)
						.into(mUserIcon);
			}
			else
			{
				Picasso.with(getContext())
						.load(R.drawable.mine_mom_square_headpic_default)
						.into(mUserIcon);
			}
			mUserName.setText(result.detailinfo.getString("nickName"));
			// The notice text comes from the result's message, not from detailinfo.
			mNotice.setText(result.message);
		}
		
	}
}
