/*
 * Builds the class circle home list with two fixed headers above the posts: a grid of module tiles
 * with unread counts, and a new-message bar that starts hidden. init fills mModules from the
 * parallel MODULE_ arrays and hands it to the grid. refreshUnreadMsgCount runs GetUnreadCountTask,
 * whose result updates each tile's "point" and, when msgCount is positive, shows the bar through
 * addHeadNewMessageView. Tile taps report the module id and bar taps call the new-message
 * listener, each only when that listener is set.
 */
package com.zalvoria.libsv2.page.classcircle.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.HomeModuleGridCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

/**
 * 班级圈首页列表：顶部为模块宫格(带未读数)和新消息提示条
 */
public class ClassCircleHomeListView extends DataListView {

	public interface OnClassCircleModuleViewCilckListener {
		void onClick(int id);
	}

	public interface OnClassCircleNewMessageViewCilckListener {
		void onNewMsgClick();
	}

	//模块id 1:发起聊天 2:请假 3:活动 4:新闻 5:通知 6:任务 7:授权管理，及对应的未读数字段
	private static final int[] MODULE_IDS = {1, 2, 3, 4, 5, 6, 7};
	/**
	 * The four MODULE_ arrays are parallel: entry i of each describes one module, and the ids run
	 * 1 to 7, so id - 1 indexes back into them.
	 */
	private static final String[] MODULE_TITLES = {"聊天", "请假", "班级活动", "班级新闻", "班级通知", "班级任务", "授权管理"};
	private static final int[] MODULE_ICONS = {R.drawable.classring_module_chat, R.drawable.classring_module_leave,
			R.drawable.classring_module_activity, R.drawable.classring_module_news, R.drawable.classring_module_notice,
			R.drawable.classring_module_task, R.drawable.classring_module_power};
	/**
	 * An empty key marks a module without an unread count; its point is always set to 0.
	 */
	private static final String[] MODULE_COUNT_KEYS = {"chatCount", "", "activityCount", "newsCount",
			"noticeCount", "taskCount", ""};

	/**
	 * Kept from init for the Picasso loads in addHeadNewMessageView.
	 */
	private Context mContext;
	private OnClassCircleModuleViewCilckListener mClickListener;
	private OnClassCircleNewMessageViewCilckListener mNewMessageClickListener;
	private DataGridView mModuleGridView;
	/**
	 * The grid's data; tiles are changed in place and the grid is set up again with it after each
	 * refresh.
	 */
	private DataResult mModules;
	private View mNewMessageView;
	private RelativeLayout mNewMessageLayout;
	private ImageView mHeadImg;
	private TextView mNewMessageContent;

	public ClassCircleHomeListView(Context context) {
		super(context);
	}

	public ClassCircleHomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClassCircleHomeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmClickListener(OnClassCircleModuleViewCilckListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	public void setmNewMessageClickListener(OnClassCircleNewMessageViewCilckListener mNewMessageClickListener) {
		this.mNewMessageClickListener = mNewMessageClickListener;
	}

	@Override
	protected void init(Context context) {
		mContext = context;
		// init runs from the super constructor, before field initializers would.
		mModules = new DataResult();
		// The headers are added before super.init, so they sit above the posts.
		View moduleView = inflate(getContext(), R.layout.class_circle_home_list_head_module_view, null);
		mModuleGridView = (DataGridView) moduleView.findViewById(R.id.module_gridview);
		mModuleGridView.setDataCellClass(HomeModuleGridCell.class);
		// A transparent selector hides the grid's pressed highlight.
		mModuleGridView.setSelector(new ColorDrawable(0));
		// 授权管理 only in the teacher app
		int count = "appteacher".equals(LocalSettings.getProductName()) ? MODULE_IDS.length : MODULE_IDS.length - 1;
		// This relies on the authorisation module being last in the arrays: count is 7 in the
		// teacher app and 6 otherwise.
		for (int i = 0; i < count; i++) {
			DataItem item = new DataItem();
			item.setInt("id", MODULE_IDS[i]);
			item.setString("title", MODULE_TITLES[i]);
			item.setInt("resId", MODULE_ICONS[i]);
			// Counts start at 0 until the first refresh arrives.
			item.setInt("point", 0);
			mModules.addItem(item);
		}
		mModuleGridView.setupData(mModules);
		mModuleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mClickListener != null) {
					// Reports the id stored in the tapped tile's item, for example 3 for the
					// activity module.
					mClickListener.onClick(mModuleGridView.getDataItem(position).getInt("id"));
				}
			}
		});
		// isSelectable false keeps the header from acting as a selectable list row.
		addHeaderView(moduleView, null, false);

		mNewMessageView = inflate(getContext(), R.layout.class_circle_home_list_head_new_message_view, null);
		mNewMessageLayout = (RelativeLayout) mNewMessageView.findViewById(R.id.new_message_button);
		mNewMessageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNewMessageClickListener != null) {
					mNewMessageClickListener.onNewMsgClick();
				}
			}
		});
		mHeadImg = (ImageView) mNewMessageView.findViewById(R.id.new_message_headpic);
		mNewMessageContent = (TextView) mNewMessageView.findViewById(R.id.new_message_content);
		// The bar is hidden before it is added, so it takes no space until a new message arrives.
		removeHeadNewMessageView();
		addHeaderView(mNewMessageView, null, false);

		super.init(context);
	}

	public void removeHeadNewMessageView() {
		// Both the clickable layout and the header's root are hidden, so the header collapses
		// fully.
		mNewMessageLayout.setVisibility(View.GONE);
		mNewMessageView.setVisibility(View.GONE);
	}

	public void addHeadNewMessageView(String headurl, String content) {
		mNewMessageLayout.setVisibility(View.VISIBLE);
		mNewMessageView.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(headurl)) {
			// Loads a 30dp centre-cropped circle. The placeholder shows while loading, and the
			// default head picture shows if the load fails.
			Picasso.with(mContext).load(headurl).resize(DeviceUtil.dip2px(30), DeviceUtil.dip2px(30)).centerCrop()
					.transform(new MaxInnerCircleTransformation()).placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		} else {
			// Without a URL the default head picture is shown, replacing any earlier image.
			Picasso.with(mContext).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		}
		mNewMessageContent.setText(content);
	}

	/**
	 * 刷新各模块未读数；我的帖子有新的评论或点赞时显示新消息提示条
	 */
	public void refreshUnreadMsgCount(String classId, String studentId) {
		// Each call starts a new task, whose result updates the tiles and the bar on the UI thread
		// when it returns.
		new GetUnreadCountTask(classId, studentId).execute();
	}

	/**
	 * A non-static inner task that writes into this view's mModules and grid when done, so it
	 * keeps the view reachable until it finishes.
	 */
	private class GetUnreadCountTask extends SilentTask {
		private String mClassId;
		private String mStudentId;

		public GetUnreadCountTask(String classId, String studentId) {
			mClassId = classId;
			mStudentId = studentId;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiClassGroup.getHomePageUnreadCount(mClassId, mStudentId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// BasicTask passes in a non-null result. An error or a missing detailinfo leaves the
			// current counts and bar untouched.
			if (result.hasError || result.detailinfo == null) {
				return;
			}
			for (int i = 0; i < mModules.getItemsCount(); i++) {
				// The id maps back to its count key, so id 4 reads "newsCount" and id 2, whose key
				// is empty, stays 0.
				String key = MODULE_COUNT_KEYS[mModules.getItem(i).getInt("id") - 1];
				mModules.getItem(i).setInt("point", TextUtils.isEmpty(key) ? 0 : result.detailinfo.getInt(key));
			}
			// Setting the data again makes the grid show the changed points.
			mModuleGridView.setupData(mModules);
			// 我发的帖子收到的新评论和点赞
			if (result.detailinfo.getInt("msgCount") > 0) {
				// Only a positive msgCount shows the bar, and a zero count does not hide an
				// earlier one. For example, msgCount 3 shows "3条新消息".
				addHeadNewMessageView(result.detailinfo.getString("headImgUrl"), result.detailinfo.getInt("msgCount") + "条新消息");
			}
		}
	}
}
