/*
 * Checks the photo browser. Given a list of items with a "url" and a start index, it opens a pager
 * on that photo and shows an index label of position over count. The label follows swipes, each
 * page holds an image view, and BACK closes the browser.
 */
package com.zalvoria.libsv2.page.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.viewpager.DataViewPager;
import com.zalvoria.libsv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class PhotoBrowseActivityTest {

	@Test
	public void opensOnTheTappedPhotoAndSwipesOn() {
		// A detail page's photo strip opens the browser on the tapped photo, its "imgUrl" as "url".
		DataResult photos = new DataResult();
		for (int i = 1; i <= 3; i++) {
			DataItem photo = new DataItem();
			photo.setString("imgUrl", "file:///sdcard/DCIM/photo" + i + ".png");
			photos.addItem(photo);
		}
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		// On a copy of the items, syncItemsDataFromKey copies each imgUrl into url, the key the
		// browser reads. Index 1 opens on the second photo.
		PhotoBrowseActivity.showPhoto(detail, photos.makeCopy().syncItemsDataFromKey("imgUrl", "url"), 1);
		Intent started = shadowOf(detail).getNextStartedActivity();

		PhotoBrowseActivity browser = Robolectric.buildActivity(PhotoBrowseActivity.class, started).setup().get();
		DataViewPager pager = (DataViewPager) browser.findViewById(R.id.photo_pager);
		TextView index = (TextView) browser.findViewById(R.id.photo_index);
		assertEquals(1, pager.getCurrentItem());
		// The label is one-based: position 1 of 3 items reads 2/3.
		assertEquals("2/3", index.getText().toString());
		assertEquals("file:///sdcard/DCIM/photo2.png", pager.getDataItem(1).getString("url"));

		pager.setCurrentItem(2);
		// Runs the looper so the page-change handler updates the label to 3/3.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", index.getText().toString());
		// Each page is a zoomable photo view.
		PhotoView shown = null;
		// The pager's child views are not in page order, so the page at position 2 is found by the
		// DataCell kept in each child's tag.
		for (int i = 0; i < pager.getChildCount(); i++) {
			DataCell cell = (DataCell) pager.getChildAt(i).getTag();
			if (cell.getPosition() == 2) {
				shown = (PhotoView) pager.getChildAt(i).findViewById(R.id.image_view);
			}
		}
		assertEquals(View.VISIBLE, shown.getVisibility());

		// The hardware BACK key leaves the browser.
		browser.onBackPressed();
		// BACK finishes the browser.
		assertEquals(true, browser.isFinishing());
	}
}
