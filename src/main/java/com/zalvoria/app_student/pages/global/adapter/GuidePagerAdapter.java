package com.zalvoria.app_student.pages.global.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ready-made views, as ClassCircleNotificationResultActivity's MyPageAdapter does it.
 */
public class GuidePagerAdapter extends PagerAdapter {
	private List<View> viewLists;

	public GuidePagerAdapter(List<View> viewlists) {
		viewLists = viewlists;
	}

	@Override
	public int getCount() {
		return viewLists.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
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
