/*
 * Checks the community type-ahead search. A matching name lists the community, while an unknown
 * name shows an empty-state row with an add button. That button opens a map screen, which saves
 * the new community at the reported location and returns it. The search screen then passes the
 * same item back to the form that opened it. Setup logs in as a parent and fixes the device
 * location through a system property, which teardown clears.
 */
package com.zalvoria.libsv2.page.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class CheckAssociateDictActivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void setUp() {
		// Logs in before each test, so the server calls made by the screens run inside a session.
		StandInApp.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		// The stand-in location client reports this point (Zhangjiang).
		System.setProperty("stubs.location", "31.2045,121.59");
	}

	@After
	public void tearDown() {
		// Clears the property so the fixed location does not carry over into other tests in the
		// same JVM.
		System.clearProperty("stubs.location");
	}

	@Test
	public void typesAheadThenAddsAMissingCommunityOnTheMap() {
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		CheckAssociateDictActivity.showDict(form, CheckAssociateDictActivity.CHECK_COMMUNITY, null, "");
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		CheckAssociateDictActivity search = Robolectric.buildActivity(CheckAssociateDictActivity.class, started).setup().get();
		final DataListView list = (DataListView) search.findViewById(R.id.check_dict);
		EditText input = (EditText) search.findViewById(R.id.check_dict_input);

		// Typing starts the type-ahead query, and the list shows once its single match has loaded.
		input.setText("张江");
		StandInApp.waitUntil("the matching community", () -> list.getVisibility() == View.VISIBLE
				&& list.getDataCount() == 1 && "张江花园".equals(list.getDataItem(0).getString("value")));

		// A name with no match leaves the data empty but renders one child: the empty-state row
		// carrying the add button.
		input.setText("青桐苑");
		StandInApp.waitUntil("the empty row with its add button", () -> list.getDataCount() == 0 && list.getChildCount() == 1
				&& list.getChildAt(0).findViewById(R.id.item_button) != null
				&& list.getChildAt(0).findViewById(R.id.item_button).getVisibility() == View.VISIBLE);
		TextView text = (TextView) list.getChildAt(0).findViewById(R.id.item_text);
		assertTrue(text.getText().toString().startsWith("系统中没有找到你输入的小区名"));
		Button add = (Button) list.getChildAt(0).findViewById(R.id.item_button);
		assertEquals("添加小区", add.getText().toString());
		// The add button opens the map screen for a result, with the typed name filled in.
		add.performClick();

		Intent addIntent = shadowOf(search).getNextStartedActivityForResult().intent;
		AddCommunityActivity map = Robolectric.buildActivity(AddCommunityActivity.class, addIntent).setup().get();
		assertEquals("添加小区", ((TextView) map.findViewById(R.id.base_top_title_main_title)).getText().toString());
		assertEquals("青桐苑", ((EditText) map.findViewById(R.id.map_input)).getText().toString());
		// The stand-in location report centres the map on the user; the map service names the place there.
		TextView address = (TextView) map.findViewById(R.id.map_address);
		// The map screen looks up the address for the location set in setUp, asynchronously.
		StandInApp.waitUntil("the address", () -> "上海市浦东新区张江路1号".equals(address.getText().toString()));
		map.findViewById(R.id.map_add_button).performClick();
		// Saving writes the place to the server and then finishes the map screen.
		StandInApp.waitUntil("the community to be saved", map::isFinishing);

		assertEquals(CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		DataItem saved = result.getParcelableExtra("selectedDetail");
		assertEquals("青桐苑", saved.getString("value"));
		Map<String, Object> row = null;
		// Keeps the last place row with the new name. If none was saved, row stays null and the
		// next line fails the test.
		for (Map<String, Object> place : app.server().getDb().rows("place")) {
			if ("青桐苑".equals(place.get("value"))) {
				row = place;
			}
		}
		// The stored latitude comes from the location set in setUp, compared to within 0.0001.
		assertEquals(31.2045, Double.parseDouble(String.valueOf(row.get("lat"))), 0.0001);
		assertEquals("上海市浦东新区张江路1号", row.get("address"));

		// The search screen hands the new community on to the form that opened it.
		shadowOf(search).receiveResult(addIntent, CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT, result);
		assertTrue(search.isFinishing());
		assertEquals(CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT, shadowOf(search).getResultCode());
		assertEquals(saved.getString("id"),
				((DataItem) shadowOf(search).getResultIntent().getParcelableExtra("selectedDetail")).getString("id"));
	}
}
