/*
 * Data list whose header shows a user's avatar and name. init inflates the header, adds it and
 * keeps its two views before the normal list setup runs. The two getters hand those views to the
 * owning activity, which fills them once the data has loaded.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;

/**
 * 好友资料列表，带头像和名称的头部
 * ClassName: MineFrinendInfoListView
 * @Description: 好友资料列表，头部显示头像和名称
 */
public class MineFrinendInfoListView extends DataListView{
    private ImageView mUserIcon; //用户头像
    private TextView mUserName; //用户名称
	
	public MineFrinendInfoListView(Context context) {
		super(context);
	}

	public MineFrinendInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MineFrinendInfoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init(Context context) {
	    View headView = LayoutInflater.from(context).inflate(R.layout.mine_contact_friendinfo_activity_listview_headview, null);
	    addHeaderView(headView);
	    mUserIcon = (ImageView) headView.findViewById(R.id.mine_friend_headimg);
	    mUserName = (TextView) headView.findViewById(R.id.mine_friend_name);
	    // The header is added before super.init; on older Android versions ListView requires
	    // header views to be added before an adapter is set.
	    super.init(context);
	}
	
	/**
	 * 获取用户头像
	 * 
	 * @Title: getUserIcon
	 * @Description: 获取用户头像
	 */
	public ImageView getUserIcon(){
	    return mUserIcon;
	}
	
	/**
	 * 获取用户名
	 * 
	 * @Title: getUserName
	 * @Description: 获取用户名
	 */
	public TextView getUserName(){
	    return mUserName;
	}

}
