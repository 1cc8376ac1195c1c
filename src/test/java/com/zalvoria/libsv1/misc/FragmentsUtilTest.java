/*
 * Checks that the tab helper creates a tab's fragment only on its first activation and hides the
 * others when switching. The test mounts a container with a generated id as the activity's content
 * view, giving the fragments a place to be added.
 */
package com.zalvoria.libsv1.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.zalvoria.libsv1.app.AppMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class FragmentsUtilTest {

	@Test
	public void tabsAreCreatedOnceAndOnlyTheActiveOneIsShown() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(ViewUtil.generateViewId());
		activity.setContentView(container);

		final List<Fragment> created = new ArrayList<>();
		FragmentsUtil tabs = FragmentsUtil.with(activity, container.getId());
		// The creator records each fragment it makes, so the list's size counts the creations.
		tabs.setFragmentCreator((util, position) -> {
			Fragment fragment = new Fragment();
			created.add(fragment);
			return fragment;
		});

		// Two activations give two fragments, and created.get(1) belongs to position 2. Activating
		// 2 hides position 0's fragment.
		tabs.activeFragment(0);
		tabs.activeFragment(2);
		assertTrue(created.get(0).isHidden());
		assertFalse(created.get(1).isHidden());

		// Going back to 0 must reuse its fragment: the count stays at 2 and only the visibility
		// flips.
		tabs.activeFragment(0);
		assertEquals(2, created.size());
		assertFalse(created.get(0).isHidden());
		assertTrue(created.get(1).isHidden());
		assertEquals(0, tabs.getCurrentFragmentPosition());
	}
}
