/*
 * Hosts the student home screen: a bottom tab view and a content area. FragmentsUtil creates and
 * shows one of four fragments there by position. Tab clicks map to positions 0 to 3, and the
 * current position is saved and restored when the activity is recreated. A broadcast with the
 * refresh action shows the message tab's badge. Activity results go to one registered listener,
 * and a logout result opens the login screen.
 */
package com.zalvoria.app_student.pages.global;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.index.IndexHomeFragment;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.app_student.pages.message.MessageHomeFragment;
import com.zalvoria.app_student.pages.mine.MineHomeFragment;
import com.zalvoria.app_student.pages.square.SquareHomeFragment;
import com.zalvoria.app_student.pages.user.UserLoginActivity;
import com.zalvoria.app_student.util.AppMainForKwb;
import com.zalvoria.app_student.util.BaseFragment;
import com.zalvoria.libsv2.util.BaseFragmentActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.FragmentsUtil;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;

public class AppHomeActivity extends BaseFragmentActivity {

	/**
	 * Callback for activity results, registered through setOnActivityResultListener.
	 */
	public interface OnActivityResultListener {
		void back(int requestCode, int resultCode, Intent data);
	}

	public static void showHomeActivity(Activity activity) {

		// Starts this activity with an empty extras bundle; onInitParams reads nothing from it.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(activity, AppHomeActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Positions passed to FragmentsUtil, with values 0 to 3.
	 */
	private enum StudentFragmentType {
		INDEX(0), SQUARE(1), FRINENDS(2), MINE(3);

		private int mValue = 0;

		private StudentFragmentType(int val) {
			this.mValue = val;
		}

		/**
		 * Adds an int lookup beside the enum's built-in valueOf(String). Values outside 0 to 3
		 * return null instead of throwing.
		 */
		public static StudentFragmentType valueOf(int val) {
			StudentFragmentType fragmentType = null;
			switch (val) {
			case 0:
				fragmentType = INDEX;
				break;
			case 1:
				fragmentType = SQUARE;
				break;
			case 2:
				fragmentType = FRINENDS;
				break;
			case 3:
				fragmentType = MINE;
				break;
			}
			return fragmentType;
		}

		public int toInt() {
			return this.mValue;
		}
	}

	private FragmentsUtil mFragmentsUtil;
	private IntentFilter mReceiverFilter;
	private MessageHomeBroadCastReciever mReceiver = new MessageHomeBroadCastReciever();

	public AppHomeTabView mHomeTabView = null;

	@Override
	protected void onInitParams(Bundle intentExtra) {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.app_home_activity);

		// The creator builds a new fragment for a position. An unknown position returns null, and
		// MINE is reached through the default branch.
		this.mFragmentsUtil = FragmentsUtil.with(AppHomeActivity.this,
				R.id.fragment_content);
		this.mFragmentsUtil
				.setFragmentCreator(new FragmentsUtil.FragmentCreator() {
					@Override
					public Fragment createFragment(FragmentsUtil manager,
							int position) {
						BaseFragment fragment = null;
						StudentFragmentType fragmentType = StudentFragmentType
								.valueOf(position);
						if (fragmentType == null) {
							return null;
						}
						switch (fragmentType) {
						case INDEX:
							fragment = new IndexHomeFragment();
							break;
						case SQUARE:
							fragment = new SquareHomeFragment();
							break;
						case FRINENDS:
							fragment = new MessageHomeFragment();
							break;
						default:
							fragment = new MineHomeFragment();
							break;
						}
						return fragment;
					}
				});

		// The receiver is registered on the application context, which is why onDestroy
		// unregisters it from that same context.
		mReceiverFilter = new IntentFilter();
		mReceiverFilter.addAction("action.refresh.message_homepage");
		AppMain.getApp().registerReceiver(mReceiver, this.mReceiverFilter);

		mHomeTabView = (AppHomeTabView) findViewById(R.id.home_tab);
		this.homeTabClickListener();

		// On first launch the index fragment is shown. After recreation the saved position is
		// restored; for example, 1 reopens the square fragment.
		int activeFragmentIndex = StudentFragmentType.INDEX.toInt();
		if (savedInstanceState != null) {
			activeFragmentIndex = savedInstanceState
					.getInt("lastFragmentIndex");
		}
		this.mFragmentsUtil.activeFragment(activeFragmentIndex);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the position that setupViews reads back.
		outState.putInt("lastFragmentIndex",
				this.mFragmentsUtil.getCurrentFragmentPosition());
	}

	private OnActivityResultListener mOnActivityResultListener;

	/**
	 * Only the four tab IDs switch fragments. The tab view has already updated its own button
	 * selection before this callback runs.
	 */
	public void homeTabClickListener() {
		mHomeTabView
				.setOnHomeTabClickListener(new AppHomeTabView.onHomeTabClickListener() {
					@Override
					public void onHomeTabClick(int viewID) {
						switch (viewID) {
						case R.id.app_home_tabhost_home:
							mFragmentsUtil.activeFragment(StudentFragmentType.INDEX
									.toInt());
							break;
						case R.id.app_home_tabhost_square:
							mFragmentsUtil.activeFragment(StudentFragmentType.SQUARE
									.toInt());
							break;
						case R.id.app_home_tabhost_message:
							mFragmentsUtil
									.activeFragment(StudentFragmentType.FRINENDS
											.toInt());
							break;
						case R.id.app_home_tabhost_mine:
							mFragmentsUtil.activeFragment(StudentFragmentType.MINE
									.toInt());
							break;
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppMain.getApp().unregisterReceiver(this.mReceiver);
		this.mReceiverFilter = null;
	}

	/**
	 * The selection is set here explicitly because this switch does not come from a tab click,
	 * which would update it on its own.
	 */
	public void JumpToSquarePage() {
		mHomeTabView.setTabButtonState(R.id.app_home_tabhost_square);
		mFragmentsUtil.activeFragment(StudentFragmentType.SQUARE.toInt());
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

	public void setMessagePop(boolean isVisible) {
		mHomeTabView.setMessagePop(isVisible);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The listener receives every result, including the logout code handled below.
		if (this.mOnActivityResultListener != null) {
			this.mOnActivityResultListener.back(requestCode, resultCode,
					intent);
		}
		// After logout, the page opened after the next login depends on whether a school ID is
		// still stored. If one is, GardenHomeActivity opens; otherwise this activity does.
		if (resultCode == MineSettingsActivity.LOGOUT_RESULT_CODE) {
			if (!TextUtils.isEmpty(UserInfo.getSchoolId())) {
				UserLoginRegisterEvents.AfterLoginActivityClass = GardenHomeActivity.class;
			} else {
				UserLoginRegisterEvents.AfterLoginActivityClass = AppHomeActivity.class;
			}
			UserLoginActivity.showLoginActivity(this);
		}
	}

	public void setOnActivityResultListener(OnActivityResultListener listener) {
		// A null listener is ignored, so the current one cannot be cleared this way.
		if (listener != null) {
			this.mOnActivityResultListener = listener;
		}
	}

	private class MessageHomeBroadCastReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with the registered action shows the message badge; the intent's contents
			// are not read.
			if (intent != null) {
				AppHomeActivity.this.setMessagePop(true);
			}
		}
	}

}
