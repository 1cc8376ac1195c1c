/*
 * Checks the area and district picker. Started for a result from a plain host activity, it loads
 * the areas and the first area's districts. Tapping another area swaps in that area's districts,
 * and tapping a district finishes the picker with the district's id and name.
 */
package com.zalvoria.libsv2.page.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.StandInApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class BusinessFilterActivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void choosesADistrictInsideAnArea() {
		// The home page's location bar opens the picker this way.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		BusinessFilterActivity.showBusinessFilterActivity(home);
		// showBusinessFilterActivity starts the picker for a result, so the intent is taken from
		// the for-result queue and used to build the real picker.
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		BusinessFilterActivity picker = Robolectric.buildActivity(BusinessFilterActivity.class, started).setup().get();

		final DataListView areas = (DataListView) picker.findViewById(R.id.filter_big_type_listview);
		final DataListView districts = (DataListView) picker.findViewById(R.id.filter_small_type_listview);
		// Both lists load asynchronously. There are two areas, and the first area's two districts
		// show until another area is chosen.
		StandInApp.waitUntil("the areas", () -> areas.getChildCount() == 2 && districts.getChildCount() == 2);
		assertEquals("陆家嘴", ((TextView) districts.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

		// Another area shows its own districts.
		areas.performItemClick(areas.getChildAt(1), 1, 1);
		// Both the data count and the rebuilt child views must drop to the area's one district
		// before the row can be read.
		StandInApp.waitUntil("the districts of 徐汇区", () -> districts.getDataCount() == 1 && districts.getChildCount() == 1);
		assertEquals("徐家汇", ((TextView) districts.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
		districts.performItemClick(districts.getChildAt(0), 0, 0);

		// Choosing a district finishes the picker at once, with no confirm step.
		assertTrue(picker.isFinishing());
		assertEquals(BusinessFilterActivity.BUSINESS_FILTER_ACTIVITY_RESULT, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("21", result.getStringExtra("id"));
		assertEquals("徐家汇", result.getStringExtra("value"));
	}
}
