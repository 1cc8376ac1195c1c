/*
 * Student home screen that switches four tab fragments in one container through FragmentsUtil. Tab
 * positions map to fragments through HomeFragmentType. A receiver registered on the application
 * context shows the message badge when the refresh action is broadcast. A Timer keeps marking the
 * garden index data stale. onDestroy releases both the receiver and the timer. Activity results go
 * to an optional listener, and a logout result code opens the login screen.
 */
package com.zalvoria.app_student.pages.kindergarten.global;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.index.IndexHomeFragment;
import com.zalvoria.app_student.pages.kindergarten.index.GartenIndexHomeFragment;
import com.zalvoria.app_student.pages.message.MessageHomeFragment;
import com.zalvoria.app_student.pages.mine.MineHomeFragment;
import com.zalvoria.app_student.pages.user.UserLoginActivity;
import com.zalvoria.app_student.util.AppMainForKwb;
import com.zalvoria.app_student.util.BaseFragment;
import com.zalvoria.libsv2.util.BaseFragmentActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.FragmentsUtil;
import com.zalvoria.libsv2.page.global.GardenHomeTabViewStudent;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;

import java.util.Timer;
import java.util.TimerTask;

public class GardenHomeActivity extends BaseFragmentActivity {
	private FragmentsUtil mFragmentsUtil;
	private IntentFilter mReceiverFilter;
	private OnActivityResultListener mOnActivityResultListener;
	/**
	 * The receiver is created once, so the same instance is registered in setupViews and
	 * unregistered in onDestroy.
	 */
	private MessageHomeBroadCastReciever mReceiver = new MessageHomeBroadCastReciever();
	/**
	 * This stays null until setupViews runs, and setMessagePop depends on it.
	 */
	public GardenHomeTabViewStudent mHomeTabView = null;// 首页底部Tab
	private Timer mTimer;

	public static void showGardenHomeActivity(Activity context) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(context, GardenHomeActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle savedInstanceState) {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// 初始化页面
		setContentView(R.layout.garden_home_activity_student);

		// 初始化Fragment组件
		mFragmentsUtil = FragmentsUtil.with(this, R.id.fragment_content);
		// FragmentsUtil passes a tab position, which is turned into a HomeFragmentType. A position
		// with no type yields null and no fragment. For example, position 2 gives Message, which
		// gives a MessageHomeFragment.
		mFragmentsUtil.setFragmentCreator(new FragmentsUtil.FragmentCreator() {
			@Override
			public Fragment createFragment(FragmentsUtil fragmentUtil, int fragmentPosition) {
				BaseFragment frag = null;
				HomeFragmentType tab = HomeFragmentType.valueOf(fragmentPosition);

				if (null == tab)
					return null;

				switch (tab) {
				case IndexHome:
					frag = new GartenIndexHomeFragment();
					break;
				case Activities:
					frag = new IndexHomeFragment();
					break;
				case Message:
					frag = new MessageHomeFragment();
					break;
				// Log (position 3) reaches this branch, so the fourth tab hosts MineHomeFragment.
				default:
					frag = new MineHomeFragment();
					break;
				}
				return frag;
			}
		});
		//消息首页接受系统消息通知刷新数据
		mReceiverFilter = new IntentFilter();
		mReceiverFilter.addAction("action.refresh.message_homepage");
		// The receiver is registered on the application object rather than the activity, so
		// onDestroy must unregister it from that same object.
		AppMain.getApp().registerReceiver(mReceiver, mReceiverFilter);
		mHomeTabView = (GardenHomeTabViewStudent) findViewById(R.id.home_tab);
		// This relabels the button at index 1, which is the Activities tab.
		mHomeTabView.setButtonText(1, "到处逛逛");
		homeTabClickListener();

		// 设置默认Fragment
		int lastFragmentIndex = 0;
		// The saved position comes from onSaveInstanceState; on a first launch it is 0, the
		// IndexHome tab.
		if (savedInstanceState != null)
			lastFragmentIndex = savedInstanceState.getInt("lastFragmentIndex");

		mFragmentsUtil.activeFragment(lastFragmentIndex);
		// The timer is kept in mTimer so that onDestroy can cancel it.
		Timer timer=mTimer=new Timer();
		// java.util.Timer runs this task on its own background thread, not the UI thread.
		TimerTask task=new TimerTask() {
			
			@Override
			public void run() {
				GartenIndexHomeFragment.setDataNeedRefreshAllPage();
				
			}
		};
		// First run after 1 minute, then every 10 minutes (60,000 ms and 600,000 ms); each run
		// only marks the garden home data as stale. The timer is cancelled in onDestroy.
		timer.schedule(task, 1000L*60L, 1000L*60L*10L);
	}

	/**
	 * A null listener is ignored, so the listener already set is kept. Only one listener is held
	 * at a time.
	 */
	public void setOnActivityResultListener(OnActivityResultListener listener) {
		if (listener != null)
			this.mOnActivityResultListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK asks to press again, and a second press soon after leaves the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppMainForKwb.appConfirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This is called from the broadcast receiver and works only after setupViews has set
	 * mHomeTabView.
	 */
	public void setMessagePop(boolean visible) {
		mHomeTabView.setMessagePop(visible);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// setupViews reads this value back to reopen the same tab after recreation.
		outState.putInt("lastFragmentIndex", mFragmentsUtil.getCurrentFragmentPosition());
	}

	@Override
	public void onResume(){
		super.onResume();
		
	}

	/**
	 * 底部Tab点击事件
	 * 
	 */
	public void homeTabClickListener() {
		// Each tab view id is mapped to its enum position. View ids not listed are ignored.
		mHomeTabView.setOnHomeTabClickListener(new GardenHomeTabViewStudent.onHomeTabClickListener() {
			
			@Override
			public void onHomeTabClick(int viewId) {
				switch(viewId){
				case R.id.garden_home_tabhost_indexhome:
					mFragmentsUtil.activeFragment(HomeFragmentType.IndexHome.toInt());
					break;
				case R.id.garden_home_tabhost_activities:
					mFragmentsUtil.activeFragment(HomeFragmentType.Activities.toInt());
					
					break;
				case R.id.garden_home_tabhost_message:
					mFragmentsUtil.activeFragment(HomeFragmentType.Message.toInt());
					
					break;
				case R.id.garden_home_tabhost_log:
					mFragmentsUtil.activeFragment(HomeFragmentType.Log.toInt());
					
					break;
				
				}
			}
		});

	}

	

	/* 广播消息接收处理编辑 */
	private class MessageHomeBroadCastReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent is not inspected, and the filter only admits the refresh action. Any
			// delivery turns the badge on.
			if (null != intent)
				setMessagePop(true);
		}

	}

	public interface OnActivityResultListener {
		public void back(int requestCode, int resultCode, Intent data);
	}

	/**
	 * 
	 * Fragment绑定类型枚举
	 * 
	 */
	private static enum HomeFragmentType {
		/**
		 * These numbers are the FragmentsUtil positions. valueOf(int) must stay the exact inverse
		 * of them, or tabs open the wrong fragment.
		 */
		IndexHome(0), Activities(1), Message(2), Log(3);

		private int mValue = 0;

		private HomeFragmentType(int value) {
			mValue = value;
		}

		/**
		 * This overload takes a position rather than a name. Positions outside 0 to 3, such as 4,
		 * return null.
		 */
		public static HomeFragmentType valueOf(int value) {
			HomeFragmentType tab = null;
			switch (value) {
			case 0:
				tab = HomeFragmentType.IndexHome;
				break;
			case 1:
				tab = HomeFragmentType.Activities;
				break;
			case 2:
				tab = HomeFragmentType.Message;
				break;
			case 3:
				tab = HomeFragmentType.Log;
				break;
			}

			return tab;
		}

		public int toInt() {
			return mValue;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppMain.getApp().unregisterReceiver(mReceiver);
		mReceiverFilter = null;
		// mTimer is null if setupViews never ran.
		if (mTimer != null)
			mTimer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener is called before the logout check, so it receives every result, including
		// logout.
		if (null != mOnActivityResultListener)
			mOnActivityResultListener.back(requestCode, resultCode, data);
		// 退出登录
		boolean logoutResult = resultCode == MineSettingsActivity.LOGOUT_RESULT_CODE;
		// Only the result code is compared; requestCode is ignored.
		if (logoutResult) {
			UserLoginActivity.showLoginActivity(this);
		}
	}
}
