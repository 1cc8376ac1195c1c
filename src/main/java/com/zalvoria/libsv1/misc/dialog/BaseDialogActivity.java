/*
 * Shows a dialog-styled activity with one to three buttons, built from arguments passed in its
 * launch Intent. showButtonDialog packs the text into extras, and stores the listeners in
 * ObjectSessionStore, passing only their string keys in the Intent. onCreate reads the extras back
 * through onInitParams, and setupViews builds the buttons. A button click either finishes and
 * calls the listener directly, or, in back-for-result mode, returns a result bundle. The launching
 * activity must then pass that result to processBasicActivityResult, which runs the listener or
 * finishes the launching activity.
 */
package com.zalvoria.libsv1.misc.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.ObjectSessionStore;
import com.zalvoria.libsv1.misc.BasicActivity;

public class BaseDialogActivity extends BasicActivity {
	/**
	 * Request code for the back-for-result round trip. It equals the hashCode that
	 * showButtonDialog passes to startActivityForResult, so processBasicActivityResult can
	 * recognise the reply.
	 */
	public final static int BACK_RET_CODE                     = BaseDialogActivity.class.hashCode();
	public final static String BACK_BUNDLE_KEY_RESULT         = "BaseDialogActivity$BACK_BUNDLE_KEY_RESULT";
	public final static String BACK_BUNDLE_KEY_CALLBACK       = "BaseDialogActivity$BACK_BUNDLE_KEY_CALLBACK";    //当mClickListener非空时，放置mClickListener的key
	public final static String BACK_BUNDLE_KEY_BUTTONINDEX    = "BaseDialogActivity$BACK_BUNDLE_KEY_BUTTONINDEX"; //onClick的第二个参数

	private DialogInterface.OnClickListener mClickListener = null;
	private DialogInterface.OnKeyListener mKeyListener = null;
	private boolean mIsConfirmDialog = false;
	private String mTitle = "";
	private String mContent = "";
	private String mSureButtonText = "";
	private String mCancelButtonText = "";
	private String mNeutralButtonText = "";
	private boolean mIsBackForResult = false;

	/**
	 * Returns true only when the request code matches and the bundle carries a true result flag.
	 * The caller can use that to skip its own handling.
	 */
	public static boolean processBasicActivityResult(Activity _activity, int requestCode, Bundle data) {
		boolean ret = false;
		if (BACK_RET_CODE == requestCode) {
			if (data != null && _activity != null && data.getBoolean(BACK_BUNDLE_KEY_RESULT)) {
				ret = true;
				String callbackKey = data.getString(BACK_BUNDLE_KEY_CALLBACK);
				// A callback key is present only if the dialog had a listener. In that case the
				// listener is fetched from the store and called with a null dialog and the saved
				// button index. Without a key, the launching activity is closed instead.
				if (!TextUtils.isEmpty(callbackKey)) {
					int buttonIndex = data.getInt(BACK_BUNDLE_KEY_BUTTONINDEX);
					DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener)ObjectSessionStore.popObject(callbackKey);
					if (listener != null) {
						listener.onClick(null, buttonIndex);
					}
				}
				else {
					// Hides the soft keyboard before finishing. A missing focused view or service
					// throws here; the exception is caught and printed, so finish() still runs.
					try {
						InputMethodManager inputMethodManager = (InputMethodManager) _activity.getSystemService(
								Activity.INPUT_METHOD_SERVICE);
						if (inputMethodManager.isActive()) {
							inputMethodManager.hideSoftInputFromWindow(_activity.getCurrentFocus().getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					} catch (Throwable e) {
						AppUtil.print(e);
					}

					_activity.finish();
				}
			}
		}
		return ret;
	}

	public static void showButtonDialog(Activity tipsShowOnActivity, boolean isConfirmButtons,
										String title,
									    String content,
									    String sure_button_text,
									    String neutral_button_text,
									    String cancel_button_text,
									    DialogInterface.OnClickListener clickListener,
									    DialogInterface.OnKeyListener keyListener,
									    boolean isBackForResult) {
		// An empty or null content string shows nothing.
		if (!TextUtils.isEmpty(content)) {
			Activity activity = tipsShowOnActivity;
			// Falls back to the current foreground activity when the given one is null or
			// finishing. If no usable activity is found, nothing is shown.
			if (activity == null || activity.isFinishing()) {
				activity = AppActivities.getCurrentActivity();
			}

			if (activity != null && !activity.isFinishing()) {
				Bundle bundle = new Bundle();
				// Listeners cannot go into a Bundle, so each one is stored and only its returned
				// key travels in the extras. onInitParams reads them back using these same key
				// strings.
				bundle.putString("clickListener", ObjectSessionStore.insertObject(clickListener));
				bundle.putString("keyListener", ObjectSessionStore.insertObject(keyListener));
				bundle.putBoolean("isConfirmDialog", isConfirmButtons);
				bundle.putBoolean(BACK_BUNDLE_KEY_RESULT, isBackForResult);
				bundle.putString("title", title);
				bundle.putString("content", content);
				bundle.putString("sure_button_text", sure_button_text);
				bundle.putString("neutral_button_text", neutral_button_text);
				bundle.putString("cancel_button_text", cancel_button_text);
				Intent intent = new Intent();
				intent.setClass(activity, BaseDialogActivity.class);
				intent.putExtras(bundle);

				if (isBackForResult) {
					activity.startActivityForResult(intent, BaseDialogActivity.class.hashCode());
				}
				else {
					activity.startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops a tap outside the window from dismissing the dialog. Only the buttons and keys can
		// close it.
		setFinishOnTouchOutside(false);

		// Without extras, the fields keep their defaults and setupViews still runs. That shows the
		// default title and button text with empty content.
		if (getIntent() != null && getIntent().getExtras() != null) {
			onInitParams(getIntent().getExtras());
		}
		setupViews();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() to turn off the exit animation, so the dialog disappears
		// without a transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Bundle.getString returns null for absent keys. setupViews treats null and empty alike
	 * through TextUtils.isEmpty.
	 */
	protected void onInitParams(Bundle bundle) {
		mClickListener = (DialogInterface.OnClickListener)ObjectSessionStore.popObject(bundle.getString("clickListener"));
		mKeyListener = (DialogInterface.OnKeyListener)ObjectSessionStore.popObject(bundle.getString("keyListener"));
		mIsConfirmDialog = bundle.getBoolean("isConfirmDialog");
		mTitle = bundle.getString("title");
		mContent = bundle.getString("content");
		mSureButtonText = bundle.getString("sure_button_text");
		mNeutralButtonText = bundle.getString("neutral_button_text");
		mCancelButtonText = bundle.getString("cancel_button_text");
		mIsBackForResult = bundle.getBoolean(BACK_BUNDLE_KEY_RESULT);
	}

	protected void setupViews() {
		setContentView(R.layout.base_dialog_activity);

		TextView tvTitle = ((TextView) findViewById(R.id.base_dialog_activity_title));
		TextView tvContent = ((TextView) findViewById(R.id.base_dialog_activity_content));
		TextView tvLeftButton = ((TextView) findViewById(R.id.base_dialog_activity_button_ok));
		TextView tvNeutralButton = ((TextView) findViewById(R.id.base_dialog_activity_button_neutral));
		TextView tvRightButton = ((TextView) findViewById(R.id.base_dialog_activity_button_cancel));
		ImageView ivIndicator = ((ImageView) findViewById(R.id.base_dialog_activity_divider_v1));
		ImageView ivIndicator1 = ((ImageView) findViewById(R.id.base_dialog_activity_divider_v2));

		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		// An empty title defaults by mode: confirm dialogs get one default, plain tips get the
		// other.
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = mIsConfirmDialog ? "信息确认" : "信息提示";
		}

		if (TextUtils.isEmpty(mSureButtonText)) {
			mSureButtonText = "确定";
		}

		tvTitle.setText(mTitle);
		tvContent.setText(mContent);
		tvLeftButton.setText(mSureButtonText);
		tvLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In direct mode the dialog finishes first, then calls the listener with a null
				// dialog. A listener must not rely on the dialog argument.
				if (!mIsBackForResult) {
					finish();
					if (mClickListener != null) {
						mClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
					}
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putBoolean(BACK_BUNDLE_KEY_RESULT, true);
					if (mClickListener != null) {
						bundle.putInt(BACK_BUNDLE_KEY_BUTTONINDEX, DialogInterface.BUTTON_POSITIVE);
						// The listener is stored again under a new key, so it can travel back in
						// the result bundle. processBasicActivityResult then fetches it from the
						// store.
						bundle.putString(BACK_BUNDLE_KEY_CALLBACK, ObjectSessionStore.insertObject(mClickListener));
					}

					BasicActivityFinish(BACK_RET_CODE, bundle);
				}
			}
		});
		// In confirm mode, button layout depends on which texts are empty. Neutral "" gives the
		// positive button plus a cancel button, defaulting to "取消". Neutral "Later" with cancel ""
		// gives the positive and neutral buttons only. Neutral "Later" with cancel "No" gives all
		// three.
		if (mIsConfirmDialog) {
			if (TextUtils.isEmpty(mNeutralButtonText)) {
				tvNeutralButton.setVisibility(View.GONE);
				ivIndicator1.setVisibility(View.GONE);

				if (TextUtils.isEmpty(mCancelButtonText)) {
					mCancelButtonText = "取消";
				}
			}

			if (!TextUtils.isEmpty(mNeutralButtonText)) {
				if (TextUtils.isEmpty(mCancelButtonText)) {
					tvRightButton.setVisibility(View.GONE);
					ivIndicator1.setVisibility(View.GONE);
				}
				tvNeutralButton.setVisibility(View.VISIBLE);
				ivIndicator1.setVisibility(View.VISIBLE);
				tvNeutralButton.setText(mNeutralButtonText);
				tvNeutralButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mIsBackForResult) {
							finish();
							if (mClickListener != null) {
								mClickListener.onClick(null, DialogInterface.BUTTON_NEUTRAL);
							}
						}
						else {
							Bundle bundle = new Bundle();
							bundle.putBoolean(BACK_BUNDLE_KEY_RESULT, true);
							if (mClickListener != null) {
								bundle.putInt(BACK_BUNDLE_KEY_BUTTONINDEX, DialogInterface.BUTTON_NEUTRAL);
								bundle.putString(BACK_BUNDLE_KEY_CALLBACK, ObjectSessionStore.insertObject(mClickListener));
							}

							BasicActivityFinish(BACK_RET_CODE, bundle);
						}
					}
				});
			}

			tvRightButton.setText(mCancelButtonText);
			// The cancel button always finishes and calls the listener directly with
			// BUTTON_NEGATIVE. It does this even in back-for-result mode, so no result bundle is
			// returned for it.
			tvRightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					if (mClickListener != null) {
						mClickListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
		}
		else {
			// A plain tip keeps only the positive button, hides the other buttons and both
			// dividers, and gives it the full-width background.
			ivIndicator.setVisibility(View.GONE);
			tvRightButton.setVisibility(View.GONE);
			tvLeftButton.setBackgroundResource(R.drawable.base_dialog_activity_button_ok_full_bg);
			tvNeutralButton.setVisibility(View.GONE);
			ivIndicator1.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		boolean ret = true;
		// The key listener is asked first about every key. If it returns true, the key is
		// consumed. If it is absent or returns false, Back closes the dialog and other keys go to
		// the default handling.
		if (mKeyListener == null || !mKeyListener.onKey(null, KeyEvent.KEYCODE_BACK, event)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		}

		return ret;
	}
}
