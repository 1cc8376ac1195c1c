package com.zalvoria.libsv1.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities, oldest first.
 */
public class AppActivities {

	private static final List<Activity> mActivities = new ArrayList<Activity>();
	private static Activity mCurrentActivity;

	public static synchronized Activity getCurrentActivity() {
		// When no current activity is set, the newest pushed one stands in.
		if (mCurrentActivity == null && !mActivities.isEmpty()) {
			return mActivities.get(mActivities.size() - 1);
		}
		return mCurrentActivity;
	}

	public static synchronized void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	public static synchronized void pushActivity(Activity activity) {
		// Pushing the same activity twice keeps a single entry in its first position.
		if (activity != null && !mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	/**
	 * Drops the activity from the stack and cancels the tasks it started.
	 */
	public static synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
		if (mCurrentActivity == activity) {
			mCurrentActivity = null;
		}
		AppTasks.cancelTasks(activity);
	}

	/**
	 * Finishes the activities above the topmost one of the given class; nothing when none is
	 * open.
	 */
	public static synchronized void popToActivity(Class<?> cls) {
		int target = -1;
		// Searches from the top, so the newest instance of the class is kept. Only the exact class
		// matches, not subclasses.
		for (int i = mActivities.size() - 1; i >= 0 && target < 0; i--) {
			if (mActivities.get(i).getClass() == cls) {
				target = i;
			}
		}
		// Removes top-down, and only entries above target go, so target's index stays valid while
		// the list shrinks.
		for (int i = mActivities.size() - 1; target >= 0 && i > target; i--) {
			Activity activity = mActivities.get(i);
			activity.finish();
			removeActivity(activity);
		}
	}

	/**
	 * The stack as "/A/B/C" of simple class names, for logs.
	 */
	public static synchronized String getActivityPath() {
		StringBuilder path = new StringBuilder();
		for (Activity activity : mActivities) {
			path.append('/').append(activity.getClass().getSimpleName());
		}
		return path.toString();
	}

	/**
	 * Top-down, so the newest activities finish first; AppMain.appExit calls this.
	 */
	static synchronized void finishAll() {
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity activity = mActivities.get(i);
			activity.finish();
			removeActivity(activity);
		}
	}
}
