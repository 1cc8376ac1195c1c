/*
 * Delayed keyword lookup with a result cache. updateKeywords skips a repeat of the last successful
 * keyword, answers from the cache when it can, and otherwise restarts a 100 ms Timer. The Timer
 * sends a message to mHandler, and its handler starts a SilentTask that calls listener.fetchData
 * with the latest keyword. When the task finishes, a successful result is cached, up to 50 entries
 * with the oldest dropped. The result is delivered only if its keyword still matches the latest
 * input. Shared state is guarded by synchronized methods, and onDestroy stops everything, after
 * which updates and fetches return early.
 */
package com.zalvoria.libsv1.task;

import android.os.Message;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.handler.MessageHandler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 关键字输入停顿后在后台进行关键字的动态查询，支持：<br>
 * 1. 结果页缓存；<br>
 * 2. 过滤重复输入的关键字
 */
public class KeywordsAssociateTask
{
	/** 关键字查询的结果缓存 */
	private final LinkedHashMap<String, DataResult> mCachedResults = new LinkedHashMap<String, DataResult>();
	/**
	 * Supplies data through fetchData and receives results through onReceivedData.
	 */
	private DataListener							mListener;
	/**
	 * Only the newest task is kept here; finished or cancelled tasks are compared against it so
	 * results from replaced tasks are dropped.
	 */
	private SilentTask								mCurrentTask	= null;
	private Timer									mCurrentTimer	= null;
	private String									mKeywords		= "";
	/**
	 * Unlike mKeywords, set only when a fetch succeeds.
	 */
	private String									mSuccessKeywords		= "";
	private boolean									mHasFinished	= false;
	/**
	 * mSuccessKeywords starts as "", so without this flag the first update with "" or null would
	 * be treated as unchanged and never fetch.
	 */
	private boolean									mHasInited		= false;
	private MessageHandler							mHandler		= new MessageHandler()
																	{
																		@Override
																		public void handleMessage(Message msg)
																		{
																			// The message sent by the 100 ms Timer arrives here
																			// and starts the fetch.
																			fetchNewKeywordsResult();
																		}
																	};

	/** 是否已经设置监听 */
	public synchronized boolean hasDataListener()
	{
		return (null != mListener);
	}

	/** 设置关键字查询的数据监听 */
	public synchronized void setDataListener(DataListener listener)
	{
		mListener = listener;
	}

	/**
	 * 获取最近一次查询成功的关键字（不代表关键字对应的结果还在缓存里面）
	 */
	public String getSuccessKeywords()
	{
		return mSuccessKeywords;
	}

	/** 获取最近一次输入的关键字 */
	public String getKeywords()
	{
		return mKeywords;
	}

	/**
	 * 在缓存中查找关键字（忽略大小写）<br>
	 * 如果找到，将缓存的结果回调给监听器并返回true
	 */
	public synchronized boolean findKeywordsInCache(String keywords)
	{
		Set<String> keyset = mCachedResults.keySet();
		for (String key : keyset)
		{
			// A linear scan over at most 50 keys; the first case-insensitive match wins, e.g.
			// "ABC" finds a cached "abc".
			if (key.equalsIgnoreCase(keywords))
			{
				// Recording the keyword makes a later fetch for a different keyword fail the match
				// in onKeywordsTaskFinished, so it is not delivered.
				mKeywords = keywords;
				if (null != mListener)
				{
					mListener.onReceivedData(this, keywords, mCachedResults.get(key));
				}
				return true;
			}
		}
		return false;
	}

	/** 更新关键字：优先从缓存中取结果，否则延迟100毫秒后发起新的查询 */
	public synchronized void updateKeywords(String keywords)
	{
		if (mHasFinished)
		{
			return;
		}
		if (keywords == null)
		{
			keywords = "";
		}
		if (keywords.equalsIgnoreCase(mSuccessKeywords))
		{
			// 关键字未发生改变
			if (mHasInited)
			{
				if (null != mCurrentTimer)
				{
					// Cancelling the pending Timer stops a fetch queued for a keyword the user has
					// since typed over, e.g. "a" succeeded, "ab" is pending, and the input goes
					// back to "a".
					mCurrentTimer.cancel();
					mCurrentTimer = null;
				}
				mKeywords = keywords;
				return;
			}
			mHasInited = true;
		}
		// Each new keyword restarts the 100 ms delay, so fast typing leads to a single fetch for
		// the last input.
		if (null != mCurrentTimer)
		{
			mCurrentTimer.cancel();
			mCurrentTimer = null;
		}
		if (findKeywordsInCache(keywords))
		{
			// Update Success from cache
			return;
		}
		mKeywords = keywords;
		mCurrentTimer = new Timer();
		mCurrentTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mHandler.sendEmptyMessage(0);
			}
		}, 100);
	}

	/** 开启一次线程任务查询新的关键字结果 */
	private synchronized void fetchNewKeywordsResult()
	{
		if (mHasFinished)
		{
			return;
		}
		mCurrentTask = new SilentTask()
		{
			private String	mTaskKeywords;

			@Override
			protected DataResult doInBackground(String... params)
			{
				// Reads mKeywords when the task runs, not when it was scheduled, so it fetches
				// whatever keyword was entered last.
				mTaskKeywords = mKeywords;
				return (null == mListener) ? (null) : (mListener.fetchData(KeywordsAssociateTask.this, mTaskKeywords));
			}

			@Override
			protected void onCancelled()
			{
				super.onCancelled();
				// Clears the current-task slot only if this task is still the current one.
				KeywordsAssociateTask.this.setTaskFinished(this);
			}

			@Override
			protected void onCancelled(DataResult byteData)
			{
				super.onCancelled(byteData);
				KeywordsAssociateTask.this.setTaskFinished(this);
			}

			@Override
			protected void onTaskFinished(DataResult byteData)
			{
				KeywordsAssociateTask.this.onKeywordsTaskFinished(this, mTaskKeywords, byteData);
			}
		};
		mCurrentTask.execute();
	}

	/** 设置UI任务线程结束 */
	private synchronized void setTaskFinished(SilentTask task)
	{
		if (task == mCurrentTask)
		{
			mCurrentTask = null;
		}
	}

	/** UI线程异步查询关键字结束 */
	private synchronized void onKeywordsTaskFinished(SilentTask task, String oldKeywords, DataResult byteData)
	{
		// A task that a newer one has replaced is dropped completely: it is neither cached nor
		// delivered.
		if (task != mCurrentTask)
		{
			return;
		}
		mCurrentTask = null;
		if (null != byteData && !byteData.hasError)
		{
			mSuccessKeywords = oldKeywords;
			if (mCachedResults.size() >= 50)
			{
				// LinkedHashMap iterates in insertion order, so the first key is the oldest entry
				// and is removed to keep the cache at 50.
				Iterator<String> iterator = mCachedResults.keySet().iterator();
				if (iterator.hasNext())
				{
					String key = iterator.next();
					mCachedResults.remove(key);
				}
			}
			mCachedResults.put(oldKeywords, byteData);
		}
		// Failed or null results are also delivered when the keyword still matches, so the
		// listener must handle null and hasError.
		if (null != mListener && oldKeywords.equalsIgnoreCase(mKeywords))
		{
			mListener.onReceivedData(this, mKeywords, byteData);
		}
	}

	/**
	 * 销毁时调用：取消当前的查询任务和计时器，并清除监听
	 */
	public synchronized void onDestroy()
	{
		// Set first so pending messages and later updateKeywords calls return early.
		mHasFinished = true;
		if (null != mCurrentTask)
		{
			try
			{
				// Asks for interruption; any Throwable is swallowed so the timer and listener are
				// still cleared.
				mCurrentTask.cancel(true);
			}
			catch (Throwable e)
			{
			}
			mCurrentTask = null;
		}
		if (null != mCurrentTimer)
		{
			try
			{
				mCurrentTimer.cancel();
			}
			catch (Throwable e)
			{
			}
			mCurrentTimer = null;
		}
		mListener = null;
	}

	/**
	 * 关键字查询的数据请求和结果监听器
	 */
	public interface DataListener
	{
		/** 在后台线程中请求关键字对应的数据 */
		public DataResult fetchData(KeywordsAssociateTask object, String newKeywords);

		/** 关键字有查询结果后此方法被调用 */
		public void onReceivedData(KeywordsAssociateTask object, String oldKeywords, DataResult dataResult);
	}
}
