/*
 * Shows toasts, alert and confirm dialogs, and one waiting dialog from any thread by sending every
 * screen action through runOnUiThread. Two static slots are shared: one lazily built toast and the
 * waiting dialog currently shown, both read and written only inside runnables on the UI thread.
 * Alerts and confirms differ only in the isConfirm flag passed to
 * BaseDialogActivity.showButtonDialog. The waiting dialog is removed by hiddenWaitingTips or
 * replaced when a later call targets another owner.
 */
package com.zalvoria.libsv1.misc;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.libsv1.misc.dialog.BaseProgressDialog;
import com.zalvoria.libsv1.misc.dialog.BaseToast;
import com.zalvoria.libsv1.settings.LocalStrings;

/**
 * 提示信息：Toast、提示框、确认框和等待提示框<br>
 * 可以在任意线程调用，界面操作总在UI线程执行
 */
public class Tips
{
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whatever thread calls in.
	 */
	private static final Handler		sMainHandler	= new Handler(Looper.getMainLooper());
	/**
	 * Built on the first toast and reused after that; null until then.
	 */
	private static BaseToast			sToast			= null;
	/**
	 * The waiting dialog on screen, or null; hideWaitingDialog is the only place that clears it.
	 */
	private static BaseProgressDialog	sWaitingDialog	= null;

	/** 在UI线程执行：当前就是UI线程时立即执行，否则投递到UI线程 */
	private static void runOnUiThread(Runnable runnable)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			runnable.run();
		}
		else
		{
			// Runnables posted from one thread run in posting order, so a show followed by
			// hiddenWaitingTips from the same worker cannot swap.
			sMainHandler.post(runnable);
		}
	}

	// ==== Toast

	public static void showTips(String content)
	{
		showToast(content, false);
	}

	public static void showTips(int resId)
	{
		// The string is looked up on the calling thread; only the toast itself moves to the UI
		// thread.
		showToast(AppMain.getApp().getString(resId), false);
	}

	/** 只在activity是当前界面时显示 */
	public static void showTips(final Activity activity, final String content)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked when the runnable runs, not when the method is called, so a tip posted
				// from a worker is dropped if the user has left the activity by then.
				if (activity != null && activity == AppActivities.getCurrentActivity())
				{
					showToast(content, false);
				}
			}
		});
	}

	public static void showLongTips(String content)
	{
		showToast(content, true);
	}

	private static void showToast(final String content, final boolean isLong)
	{
		// Null or empty text shows nothing and posts nothing.
		if (TextUtils.isEmpty(content))
		{
			return;
		}
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// One toast is reused, so a new tip replaces the text of the one on screen.
				if (sToast == null)
				{
					sToast = new BaseToast(AppMain.getApp());
				}
				if (isLong)
				{
					sToast.showLong(content);
				}
				else
				{
					sToast.showShort(content);
				}
			}
		});
	}

	// ==== 提示框（只有确定按钮）

	public static void showAlert(String content)
	{
		showButtonDialog(null, false, null, content, null, null, null, null);
	}

	public static void showAlert(String content, DialogInterface.OnClickListener listener)
	{
		showButtonDialog(null, false, null, content, null, null, listener, null);
	}

	public static void showAlert(Activity activity, String content, DialogInterface.OnClickListener listener)
	{
		showButtonDialog(activity, false, null, content, null, null, listener, null);
	}

	public static void showAlert(String title, String content, String okText, DialogInterface.OnClickListener listener,
			DialogInterface.OnKeyListener keyListener)
	{
		showButtonDialog(null, false, title, content, okText, null, listener, keyListener);
	}

	// ==== 确认框（确定和取消按钮，listener收到BUTTON_POSITIVE或BUTTON_NEGATIVE）

	public static void showConfirm(String content, DialogInterface.OnClickListener listener)
	{
		showButtonDialog(null, true, null, content, null, null, listener, null);
	}

	public static void showConfirm(String title, String content, DialogInterface.OnClickListener listener)
	{
		showButtonDialog(null, true, title, content, null, null, listener, null);
	}

	public static void showConfirm(String title, String content, String okText, String cancelText,
			DialogInterface.OnClickListener listener, DialogInterface.OnKeyListener keyListener)
	{
		showButtonDialog(null, true, title, content, okText, cancelText, listener, keyListener);
	}

	private static void showButtonDialog(final Activity activity, final boolean isConfirm, final String title,
			final String content, final String okText, final String cancelText,
			final DialogInterface.OnClickListener listener, final DialogInterface.OnKeyListener keyListener)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				BaseDialogActivity.showButtonDialog(activity, isConfirm, title, content, okText, null, cancelText,
						listener, keyListener, false);
			}
		});
	}

	// ==== 等待提示框（同时只有一个，再次调用只更新文字）

	public static void showWaitingTips()
	{
		showWaitingTips(null, null, null, null);
	}

	public static void showWaitingTips(String content)
	{
		showWaitingTips(null, content, null, null);
	}

	public static void showWaitingTips(Activity activity, String content)
	{
		showWaitingTips(activity, content, null, null);
	}

	/** 按返回键取消task */
	public static void showWaitingTips(String content, AsyncTask<?, ?, ?> task)
	{
		showWaitingTips(null, content, task, null);
	}

	/** keyListener代替默认的按返回键取消task */
	public static void showWaitingTips(String content, AsyncTask<?, ?, ?> task, DialogInterface.OnKeyListener keyListener)
	{
		showWaitingTips(null, content, task, keyListener);
	}

	private static void showWaitingTips(final Activity activity, final String content, final AsyncTask<?, ?, ?> task,
			final DialogInterface.OnKeyListener keyListener)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Empty content falls back to the localized processing text.
				String text = TextUtils.isEmpty(content) ? LocalStrings.common_text_tips_processing : content;
				Activity owner = activity;
				// Uses the current activity when none is given or the given one is finishing.
				if (owner == null || owner.isFinishing())
				{
					owner = AppActivities.getCurrentActivity();
				}
				// Same owner and still showing: only the text changes, so repeated calls during
				// one job do not stack dialogs. The task and keyListener of the later call are
				// ignored.
				if (sWaitingDialog != null && sWaitingDialog.isShowing() && sWaitingDialog.getOwnerActivity() == owner)
				{
					sWaitingDialog.setMessage(text);
					return;
				}
				// Any other dialog, including one left from another activity, is dismissed first,
				// so at most one exists.
				hideWaitingDialog();
				// With no usable owner nothing is shown, and the old dialog is already gone.
				if (owner == null || owner.isFinishing())
				{
					return;
				}
				sWaitingDialog = BaseProgressDialog.build(owner);
				sWaitingDialog.setMessage(text);
				// keyListener takes priority over task: only one is installed, and with both given
				// the task gets no cancel listener.
				if (keyListener != null)
				{
					sWaitingDialog.setOnKeyListener(keyListener);
				}
				else if (task != null)
				{
					// Back cancels the dialog and with it the task.
					sWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// cancel(true) may interrupt the task's thread; past that point the
							// task itself has to check isCancelled.
							task.cancel(true);
						}
					});
				}
			}
		});
	}

	public static void hiddenWaitingTips()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				hideWaitingDialog();
			}
		});
	}

	private static void hideWaitingDialog()
	{
		if (sWaitingDialog != null)
		{
			// The owner activity may already be gone, and its window with it.
			try
			{
				sWaitingDialog.dismiss();
			}
			catch (Throwable e)
			{
				AppUtil.print(e);
			}
			// Cleared even when dismiss throws, so the next show builds a fresh dialog instead of
			// touching a dead one.
			sWaitingDialog = null;
		}
	}
}
