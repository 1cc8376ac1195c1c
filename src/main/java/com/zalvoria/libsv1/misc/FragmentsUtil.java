/*
 * Switches one container between fragments keyed by integer positions, each tagged
 * "FragmentsUtil:" plus its position in the activity's support FragmentManager. activeFragment
 * looks the target up by tag and asks the FragmentCreator only when none exists. It then hides
 * every other visible tagged fragment, adds or shows the target, and commits at once.
 * mCurrentPosition changes only after that commit. Without a creator, a position that has not been
 * shown yet is ignored.
 */
package com.zalvoria.libsv1.misc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 在同一个容器中切换多个Fragment（如首页的各个标签页）：<br>
 * 每个位置的Fragment在第一次显示时由FragmentCreator创建，之后只显示或隐藏
 */
public class FragmentsUtil
{
	/** 界面重建后恢复的Fragment按位置查找的范围 */
	private static final int	MAX_RESTORED_POSITIONS	= 16;

	private final FragmentActivity	mActivity;
	private final int				mContainerViewId;
	private FragmentCreator			mFragmentCreator;
	private int						mCurrentPosition	= -1;

	public interface FragmentCreator
	{
		/** 创建position位置的Fragment，返回null时不切换 */
		public Fragment createFragment(FragmentsUtil util, int position);
	}

	private FragmentsUtil(FragmentActivity activity, int containerViewId)
	{
		mActivity = activity;
		mContainerViewId = containerViewId;
	}

	public static FragmentsUtil with(FragmentActivity activity, int containerViewId)
	{
		return new FragmentsUtil(activity, containerViewId);
	}

	public void setFragmentCreator(FragmentCreator creator)
	{
		mFragmentCreator = creator;
	}

	/** 当前显示的位置，还没有显示时为-1 */
	public int getCurrentFragmentPosition()
	{
		return mCurrentPosition;
	}

	private static String tagOf(int position)
	{
		return "FragmentsUtil:" + position;
	}

	/** 显示position位置的Fragment（必要时创建），隐藏其他位置的Fragment */
	public void activeFragment(int position)
	{
		FragmentManager manager = mActivity.getSupportFragmentManager();
		// The tag lookup also finds fragments the system restored after recreation, so they are
		// shown again instead of being added twice.
		Fragment fragment = manager.findFragmentByTag(tagOf(position));
		boolean isNew = false;
		if (fragment == null)
		{
			if (mFragmentCreator == null)
			{
				return;
			}
			fragment = mFragmentCreator.createFragment(this, position);
			if (fragment == null)
			{
				return;
			}
			isNew = true;
		}

		FragmentTransaction transaction = manager.beginTransaction();
		// Fragments restored after the activity was recreated are found by their tags too.
		for (int i = -1; i < MAX_RESTORED_POSITIONS; i++)
		{
			// The first round (i = -1) checks the current position even when it is 16 or more;
			// rounds 0 to 15 find fragments restored after recreation, when mCurrentPosition is
			// -1.
			int otherPosition = (i < 0) ? mCurrentPosition : i;
			if (otherPosition != position)
			{
				Fragment other = manager.findFragmentByTag(tagOf(otherPosition));
				if (other != null && !other.isHidden())
				{
					transaction.hide(other);
				}
			}
		}
		if (isNew)
		{
			transaction.add(mContainerViewId, fragment, tagOf(position));
		}
		else
		{
			transaction.show(fragment);
		}
		// The commit is allowed after the activity saved its state, at the cost that this switch
		// may be lost if that state is restored.
		transaction.commitAllowingStateLoss();
		// Runs the transaction now, so a later lookup by tag already sees the added fragment.
		manager.executePendingTransactions();
		mCurrentPosition = position;
	}
}
