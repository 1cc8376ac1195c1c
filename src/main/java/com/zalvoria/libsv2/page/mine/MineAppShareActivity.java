/*
 * Shows a grid of three share targets built locally. Tapping one runs a background task that
 * fetches share content from the server, merges it into the tapped item, and passes the item to
 * the SMS share or the image share according to the item's flag. Each item carries an icon, a
 * title, one target flag and an appname text. AppShareCell draws only the icon and the title.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiShare;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;

public class MineAppShareActivity extends KwbBaseActivity {
	
	private DataGridView mGridView;
	
	public static void showShareActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MineAppShareActivity.class);
		activity.startActivity(intent);
	}
	
	protected void onInitParams(Bundle extra) {}
	
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mine_app_share_activity);
		
		TopTitleView topView = (TopTitleView)findViewById(R.id.top_title_view);
		topView.setTitle("邀请好友使用课外表");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MineAppShareActivity.this.finish();
			}
		});
		mGridView = (DataGridView)findViewById(R.id.grid_view);
		// The grid builds an AppShareCell for each item, and that cell reads the "icon" and
		// "title" keys, so initGridDta must set both keys on every item.
		mGridView.setDataCellClass(AppShareCell.class);
		// A transparent selector (color 0) removes the default press highlight on grid items.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item at the tapped position goes to a new task instance, because each tap
				// starts its own request.
				DataItem dat = mGridView.getDataItem(position);
				new ShareAppToFriend(dat).execute();
			}
		});
		
		mGridView.setupData(initGridDta());
	}
	
	/**
	 * Builds the fixed list in display order: the first item sets isWeixin, the second isTimeline
	 * and the third isMessage. onTaskFinished chooses its branch from these flags, and "appname"
	 * holds each target's string resource.
	 */
	private DataResult initGridDta() {
		DataResult result = new DataResult();
		DataItem item = new DataItem();
		item.setInt("icon", R.drawable.app_share_icon_weixin);
		item.setString("title", "微信好友");
		item.setBool("isWeixin", true);
		item.setString("appname", getString(R.string.util_share_text_wx));
		result.addItem(item);
		
		
		DataItem item2 = new DataItem();
		item2.setInt("icon", R.drawable.app_share_icon_weixin_friends);
		item2.setString("title", "微信朋友圈");
		item2.setBool("isTimeline", true);
		item2.setString("appname", getString(R.string.util_share_text_wx_timeline));
		result.addItem(item2);

		DataItem item3 = new DataItem();
		item3.setInt("icon", R.drawable.app_share_icon_sms);
		item3.setString("title", "短信");
		item3.setBool("isMessage", true);
		item3.setString("appname", getString(R.string.util_share_text_sms));

		result.addItem(item3);
		return result;
	}
	
	
	private class ShareAppToFriend extends ProgressTipsTask {
		private DataItem mShareDetail;
		
		public ShareAppToFriend(DataItem item) {
			mShareDetail = item;
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			// The request takes nothing from the tapped item, so all three targets get the same
			// kind of server result, and params is not used.
			return ApiShare.sendAppToFriend();
		}
		
		@Override
		protected void onTaskFinished(final DataResult result) {
			if(!result.hasError) {
				// The server's detailinfo fields are appended into the tapped item, so the share
				// helpers read both the local flags and server values such as "shareContent" from
				// one DataItem.
				mShareDetail.append(result.detailinfo);
				// Only isMessage and isTimeline are tested here, and isWeixin is never read. The
				// first item sets neither tested key, so it reaches the final branch with false as
				// the timeline argument, assuming getBool gives false for an unset key.
				if(mShareDetail.getBool("isMessage")){
					ShareActivity.shareToSms(MineAppShareActivity.this,mShareDetail.getString("shareContent"));
				}else if(mShareDetail.getBool("isTimeline")) {
					ShareActivity.initImageView(MineAppShareActivity.this, true, mShareDetail);
				} else {
					ShareActivity.initImageView(MineAppShareActivity.this, false, mShareDetail);
				}
			} else {
				// On error only the server message is shown, and no share helper is called.
				Tips.showAlert(result.message);
			}
		}
	}
	
	/**
	 * bindView caches the image and text children, and bindData fills them from mDetail, so
	 * bindView must have run before bindData.
	 */
	private class AppShareCell extends DataCell {
		private ImageView mImageView;
		private TextView mTextView;
		
		@Override
		public int getCellViewLayoutID() {
			return R.layout.mine_app_share_list_item;
		}
		
		@Override
		public void bindView() {
			mImageView = (ImageView)findViewById(R.id.grid_item_share_image);
			mTextView = (TextView)findViewById(R.id.grid_item_share_name);
		}
		
		@Override
		public void bindData() {
			mImageView.setImageResource(mDetail.getInt("icon"));
			mTextView.setText(mDetail.getString("title"));
		}
	}
}
