/*
 * Checks the popup of action rows. Actions added in order appear as rows of its list, and tapping
 * one reports its title and position and closes the popup.
 */
package com.zalvoria.libsv1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.list.DataListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPopupWindowTest {

	@Test
	public void showsItsActionsAsRowsAndReportsTheTappedOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] tapped = {null};
		final int[] tappedIndex = {-1};
		DataPopupWindow popup = new DataPopupWindow(activity);
		// addAction returns the popup, so calls chain, and positions follow the order in which
		// actions were added.
		popup.addAction("拍照").addAction("从相册选择").setOnItemClickListener((dialog, item, position) -> {
			tapped[0] = item.title;
			tappedIndex[0] = position;
		});
		popup.showInView(activity.getWindow().getDecorView());
		// Idling the main looper lets any work posted by showInView run before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isShowing());

		DataListView list = (DataListView) popup.getContentView().findViewById(R.id.title_list);
		View root = popup.getContentView();
		// A ListView creates its child rows during layout, so the content is measured and laid out
		// by hand within AT_MOST bounds of 480 by 800.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		assertEquals(2, list.getChildCount());
		TextView second = (TextView) list.getChildAt(1).findViewById(R.id.popup_item_text);
		assertEquals("从相册选择", second.getText().toString());

		// performItemClick drives the list's item-click path as a tap would, with position 1 and
		// id 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("从相册选择", tapped[0]);
		assertEquals(1, tappedIndex[0]);
		// Tapping an action also dismisses the popup.
		assertFalse(popup.isShowing());
	}
}
