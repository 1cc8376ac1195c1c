/*
 * A list view that keeps a hidden header row for announcing the latest feedback message and shows
 * it only when a fetch returns text. init inflates the header, hides it and adds it to the list
 * before the base class initialisation runs. refreshUnreadMsgCount starts a background fetch, and
 * its result goes through addHeadNewMessageView, which shows the header with an avatar and the
 * message. removeHeadNewMessageView hides it again. A tap on the header is forwarded to the
 * listener set through setmNewMessageClickListener, if there is one.
 */
package com.zalvoria.libsv2.page.mine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class MineFeedBackListView extends DataListView {

	private Context mContext;

	public void setmNewMessageClickListener(OnClassCircleNewMessageViewCilckListener mNewMessageClickListener) {
		this.mNewMessageClickListener = mNewMessageClickListener;
	}

	public interface OnClassCircleNewMessageViewCilckListener {
		void onNewMsgClick();
	}

	/**
	 * Optional; while it is null, tapping the header does nothing.
	 */
	private OnClassCircleNewMessageViewCilckListener mNewMessageClickListener;
	private View mNewMessageView;
	private RelativeLayout mNewMessageLayout;
	private ImageView mHeadImg;
	private TextView mNewMessageContent;

	public MineFeedBackListView(Context context) {
		super(context);
	}

	public MineFeedBackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MineFeedBackListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		mContext = context;
		// Inflated with no parent; the view gets attached to the list only through addHeaderView
		// below.
		this.mNewMessageView = inflate(getContext(),
				R.layout.class_circle_home_list_head_new_message_view, null);

		mNewMessageLayout = (RelativeLayout) mNewMessageView.findViewById(R.id.new_message_button);
		mNewMessageLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNewMessageClickListener != null) {
					mNewMessageClickListener.onNewMsgClick();
				}

			}
		});

		// Both the inner button layout and the whole header start GONE, so the list shows no empty
		// header row until a message arrives.
		mNewMessageLayout.setVisibility(View.GONE);
		mNewMessageView.setVisibility(View.GONE);

		mHeadImg = (ImageView) mNewMessageView.findViewById(R.id.new_message_headpic);
		mNewMessageContent = (TextView) mNewMessageView.findViewById(R.id.new_message_content);

		addHeaderView(mNewMessageView);

		super.init(context);
	}

	/**
	 * Only hides the header; it stays attached to the list, so addHeadNewMessageView can show it
	 * again.
	 */
	public void removeHeadNewMessageView() {
		mNewMessageLayout.setVisibility(View.GONE);
		mNewMessageView.setVisibility(View.GONE);
	}

	public void addHeadNewMessageView(String headurl, String content) {

		mNewMessageLayout.setVisibility(View.VISIBLE);
		mNewMessageView.setVisibility(View.VISIBLE);

		// With a URL the avatar is fetched, resized to 30dp square, centre-cropped and cut to a
		// circle, with a placeholder while loading and the default picture on failure. A null or
		// empty URL shows the default picture directly.
		if(!TextUtils.isEmpty(headurl)) {
			Picasso.with(mContext)
					.load(headurl)
					.resize(DeviceUtil.dip2px(30), DeviceUtil.dip2px(30))
					.centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default)
					.into(mHeadImg);
		}else {
			Picasso.with(mContext).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		}

		mNewMessageContent.setText(content);
	}

	public void refreshUnreadMsgCount(String classId, String studentId) {
		// Returns at once; the header is updated later, when the task finishes.
		new GetFeedbackList().execute();
	}
	/**
	 * 获取意见反馈列表
	 */
	private class GetFeedbackList extends SilentTask {

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUser.getFeedbackList(1, 10);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// A failed request leaves the header as it is.
			if (result.hasError)
				return;
			if (result.hasError) {
				return;
			}
			DataItem dataItem = result.detailinfo;
			if (dataItem != null) {

				String content = dataItem.getString("content");
				String headImgUrl = dataItem.getString("headImgUrl");

				// Empty content or a missing detail item leaves the header unchanged; it is never
				// hidden from here.
				if (!TextUtils.isEmpty(content)) {
					addHeadNewMessageView(headImgUrl, content);
				}
			}
		}
	}
}
