/*
 * Feeds the guide pager a ready list of page views through libsv2's existing page adapter.
 */
package com.zalvoria.app_student.pages.global.adapter;

import android.view.View;

import com.zalvoria.libsv2.page.classcircle.ClassCircleNotificationResultActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's pages of ready-made views: ClassCircleNotificationResultActivity's MyPageAdapter.
 */
public class GuidePagerAdapter extends ClassCircleNotificationResultActivity.MyPageAdapter {

	/**
	 * Callers must pass an ArrayList, because the cast to the super constructor's type throws for
	 * any other List.
	 */
	public GuidePagerAdapter(List<View> viewlists) {
		super((ArrayList<View>) viewlists);
	}
}
