package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCircleNotificationResultCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

import java.util.ArrayList;

/**
 * Shows who has and has not read one notification: page 0 lists unread, page 1 lists read, with a
 * header tab and indicator image for each page.
 */
public class ClassCircleNotificationResultActivity extends KwbBaseActivity implements View.OnClickListener {
	private DataListView mListview;
	private String mNotificationId = "";
	private DataResult mDataResult = new DataResult();
	private boolean mIsUnRead = false;
	private boolean mIsRead = false;
	private ViewPager mViewPager;
	private View mViewUnRead;
	private View mViewRead;
	private ArrayList<View> mArrayList;
	private TextView mTextViewLeft;
	private TextView mTextViewRight;
	private ImageView mImageViewUnRead;
	private ImageView mImageViewRead;
	/**
	 * Static so any screen can flag a reload before this activity resumes; onResume clears it so
	 * one flag causes one refresh.
	 */
	private static boolean mDataNeedRefresh = false;

	/**
	 * The id is passed under the key "id", which onInitParams reads back; both sides must use the
	 * same key.
	 */
	public static void showActivity(Activity activity, String id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleNotificationResultActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle paramBundle) {
		mNotificationId = paramBundle.getString("id");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.classcircle_notification_result_activity);
	}

	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the list currently held in mListview is refreshed, which is the one belonging to
		// the page selected last.
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			mListview.refreshData();
		}
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		initUI();
	}

	private void initUI() {
		mTopTitleView.setTitle(R.string.acitvity_classcircle_title_notification_result);
		mTopTitleView.setRightButtonText(R.string.classcircle_action_remind);
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remind request is sent only when the positive button is pressed.
				Tips.showConfirm("提醒未读家长查看？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							new RemindNotice().execute();
						}
					}
				});
			}
		});
		// Hidden until the unread list's handler shows that there is at least one unread entry.
		mTopTitleView.getRightButton().setVisibility(View.INVISIBLE);
		mArrayList = new ArrayList<View>();
		LayoutInflater li = getLayoutInflater();
		// The order of adding these views sets the page indices: index 0 is unread and index 1 is
		// read, matching the switch in onPageSelected and the tab clicks.
		mViewUnRead = li.inflate(R.layout.classcircle_notification_result_unread, null);
		mViewRead = li.inflate(R.layout.classcircle_notification_result_read, null);
		mArrayList.add(mViewUnRead);
		mArrayList.add(mViewRead);
		MyPageAdapter mAdapter = new MyPageAdapter(mArrayList);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_result);
		mTextViewLeft = (TextView) findViewById(R.id.result_item_left);
		mTextViewRight = (TextView) findViewById(R.id.result_item_right);
		mImageViewUnRead = (ImageView) findViewById(R.id.imageView_imag_unread);
		mImageViewRead = (ImageView) findViewById(R.id.imageView_imag_read);
		mTextViewLeft.setOnClickListener(this);
		mTextViewRight.setOnClickListener(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					fristPage();
					break;
				case 1:
					mTopTitleView.getRightButton().setVisibility(View.INVISIBLE);
					mImageViewUnRead.setVisibility(View.GONE);
					mImageViewRead.setVisibility(View.VISIBLE);
					mTextViewLeft.setTextColor(getResources().getColor(R.color.classcircle_notification_result_color));
					mTextViewRight.setTextColor(getResources().getColor(R.color.green));
					// mListview is reassigned on each page change, so the handler and onResume
					// always act on the list of the page shown last.
					mListview = (DataListView) mArrayList.get(1).findViewById(R.id.dataListView_result);
					mListview.setDataCellClass(ClassCircleNotificationResultCell.class);
					mListview.setDataLoader(new DataLoader() {

						@Override
						public DataResult fetchData(DataAdapter adapter, int pageIndex, int pageSize) {
							// The second argument selects the list: 1 here for read, 0 in
							// fristPage for unread.
							mDataResult = ApiClassGroup.getNoticeReadList(mNotificationId, 1, pageSize, pageIndex);
							Message message = new Message();
							message.what = 1;
							// fetchData is not guaranteed to run on the UI thread, so view changes
							// are posted to mHandler; message.what tells the handler which page's
							// flag and tips view to use.
							mHandler.sendMessage(message);
							return mDataResult;
						}
					}, true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Called directly because ViewPager does not call onPageSelected for the first page shown.
		fristPage();
	}

	private void fristPage() {
		mImageViewUnRead.setVisibility(View.VISIBLE);
		mImageViewRead.setVisibility(View.GONE);
		mTextViewLeft.setTextColor(getResources().getColor(R.color.green));
		mTextViewRight.setTextColor(getResources().getColor(R.color.classcircle_notification_result_color));
		mListview = (DataListView) mArrayList.get(0).findViewById(R.id.dataListView_result);
		mListview.setDataCellClass(ClassCircleNotificationResultCell.class);
		mListview.setDataLoader(new DataLoader() {

			@Override
			public DataResult fetchData(DataAdapter adapter, int pageIndex, int pageSize) {
				mDataResult = ApiClassGroup.getNoticeReadList(mNotificationId, 0, pageSize, pageIndex);
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);
				return mDataResult;
			}

		}, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.result_item_left) {
			mTextViewLeft.setTextColor(getResources().getColor(R.color.green));
			mTextViewRight.setTextColor(getResources().getColor(R.color.classcircle_notification_result_color));
			// Selecting the page also calls onPageSelected, which sets up the list; the colour
			// changes here give immediate feedback.
			mViewPager.setCurrentItem(0);
		} else if (id == R.id.result_item_right) {
			mTextViewLeft.setTextColor(getResources().getColor(R.color.classcircle_notification_result_color));
			mTextViewRight.setTextColor(getResources().getColor(R.color.green));
			mViewPager.setCurrentItem(1);
		}
	}

	private class RemindNotice extends SilentTask {
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiClassGroup.remindNotice(mNotificationId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// Both branches show the server message, whether the remind succeeded or failed.
			if (result.hasError) {
				Tips.showTips(result.message);
			} else {
				Tips.showTips(result.message);
			}
		}
	}

	/**
	 * Holds a fixed list of pages; each page view is added to the container when instantiated and
	 * removed when destroyed, so a view is never attached twice.
	 */
	public static class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> viewLists;

		public MyPageAdapter() {
		}

		public MyPageAdapter(ArrayList<View> viewlists) {
			viewLists = viewlists;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key returned from instantiateItem is the view itself, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewLists.get(position));
			return viewLists.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewLists.get(position));
		}
	}

	// what 0: unread list loaded, what 1: read list loaded
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// mDataResult is shared by both loaders; the message only says which page the most
				// recent result belongs to.
				if (mDataResult != null) {
					if (mDataResult.items.size() == 0) {
						// mIsUnRead becomes true once any non-empty unread page has loaded, so a
						// later empty page (for example the end of paging) keeps the list and the
						// remind button visible instead of showing the empty message.
						if (mIsUnRead == false) {
							mListview.setVisibility(View.GONE);
							mTopTitleView.getRightButton().setVisibility(View.INVISIBLE);
							TextView mTextViewTips = (TextView) mArrayList.get(0).findViewById(R.id.textview);
							mTextViewTips.setText(mDataResult.message);
							// Ends the switch early and, like the normal path, goes on to
							// super.handleMessage.
							break;
						} else {
							mListview.setVisibility(View.VISIBLE);
							mTopTitleView.getRightButton().setVisibility(View.VISIBLE);
						}
					} else {
						mIsUnRead = true;
						mListview.setVisibility(View.VISIBLE);
						mTopTitleView.getRightButton().setVisibility(View.VISIBLE);
					}
				} else {
					Tips.showTips("数据出错，请重新加载！");
				}
				break;
			case 1:
				if (mDataResult != null) {
					if (mDataResult.items.size() == 0) {
						// Same rule as the unread case: the empty-state text appears only if no
						// read entries have ever been loaded.
						if (mIsRead == false) {
							mListview.setVisibility(View.GONE);
							TextView mTextViewTips = (TextView) mArrayList.get(1).findViewById(R.id.textview);
							mTextViewTips.setText(mDataResult.message);
							break;
						} else {
							mListview.setVisibility(View.VISIBLE);
						}
					} else {
						Log.i("csy", "8");
						mIsRead = true;
						mListview.setVisibility(View.VISIBLE);
					}
				} else {
					Tips.showTips("数据出错，请重新加载！");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
