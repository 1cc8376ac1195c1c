/*
 * Keeps, per activity, the AsyncTasks that activity started, so they can be cancelled together
 * when the activity goes away. AddTask files a task under its activity, and cancelTasks takes the
 * activity's whole list out and interrupts each task not yet finished. Both methods lock the
 * class, so only one thread at a time changes the shared map.
 */
package com.zalvoria.libsv1.app;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tasks started by an activity, cancelled when AppActivities drops that activity.
 */
public class AppTasks {

	private static final Map<Activity, List<AsyncTask<?, ?, ?>>> mTasks = new HashMap<Activity, List<AsyncTask<?, ?, ?>>>();

	public static synchronized void AddTask(Activity activity, AsyncTask<?, ?, ?> task) {
		if (activity == null || task == null) {
			return;
		}
		List<AsyncTask<?, ?, ?>> tasks = mTasks.get(activity);
		if (tasks == null) {
			tasks = new ArrayList<AsyncTask<?, ?, ?>>();
			mTasks.put(activity, tasks);
		}
		tasks.add(task);
	}

	static synchronized void cancelTasks(Activity activity) {
		// Removing the list rather than reading it means a second call for the same activity finds
		// nothing and returns.
		List<AsyncTask<?, ?, ?>> tasks = mTasks.remove(activity);
		if (tasks == null) {
			return;
		}
		for (AsyncTask<?, ?, ?> task : tasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
	}
}
