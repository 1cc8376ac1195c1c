/*
 * Base row for the conversation home list, showing a head picture, a name, the time and content of
 * the latest message, and a divider. bindView looks up the views and bindData fills them from the
 * row's item. The subclasses in MessageHomeListCellSelector call bindData and then recolour the
 * name.
 */
package com.zalvoria.libsv2.page.sns.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class MessageHomeListBaseCell extends DataCell {
	protected TextView mRedPoint;// 消息提示
	private ImageView mChatObjectHeadpic;// 聊天对象头像
	protected TextView mChatObjectName;// 聊天对象名字
	private TextView mChatTime;// 最近一条聊天的时间
	private TextView mChatContent;// 最近一条聊天的内容
	protected View mBottomLine;
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.chat_home_list_item;
	}

	@Override
	public void bindView() {
		mRedPoint = (TextView) findViewById(R.id.item_red_point);
		mChatObjectHeadpic = (ImageView) findViewById(R.id.item_chat_object_headpic);
		mChatObjectName = (TextView) findViewById(R.id.item_chat_object_name);
		mChatTime = (TextView) findViewById(R.id.item_chat_time);
		mChatContent = (TextView) findViewById(R.id.item_chat_content);
		mBottomLine = findViewById(R.id.item_bottom_line);
	}

	@Override
	public void bindData() {
		// 最后一个没有margin left
		if(mPosition == mAdapter.getDataCount()-1){
			// Only the final position gets this divider: with 5 items, that is position 4. Every
			// other row uses the variant inset by 10.
			mBottomLine.setBackgroundResource(R.drawable.common_dashed_divider_bitmap);
		}else{
			mBottomLine.setBackgroundResource(R.drawable.common_dashed_divider_bitmap_margin_left10);
		}
		// With a URL, the picture is loaded at a square size converted from dp to px,
		// center-cropped and cut to a circle. A placeholder shows while it loads and the default
		// head picture shows if the load fails.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
					.centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default)
					.into(mChatObjectHeadpic);
		} else {
			// Without a URL, the default head picture is loaded directly.
			Picasso.with(mAdapter.getContext())
					.load(R.drawable.mine_mom_circle_headpic_default)
					.into(mChatObjectHeadpic);
		}
		
		// Only a null content counts as an empty message: the time is cleared and fixed
		// empty-message text is shown. An empty string is shown as it is.
		if(mDetail.getString("content") != null){
			mChatTime.setText(mDetail.getString("createDateStr"));
			mChatContent.setText(mDetail.getString("content"));
		}else{
			mChatTime.setText("");
			mChatContent.setText("空消息");
		}
		// The name is set in both cases, after the other fields.
		mChatObjectName.setText(mDetail.getString("name"));
	}
}
