/*
 * Checks the dictionary picker. Started for a result with a check type and a title, it lists the
 * id types loaded from the server. Tapping one finishes it, handing back the check type and the
 * chosen item.
 */
package com.zalvoria.libsv2.page.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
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
public class CheckDictActivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void picksAnIdTypeFromTheServerDictionaryAndHandsItBack() {
		// The policy holder form asks for the holder's id type this way.
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		// Check type 2 is echoed back in the result as checkType, and the string becomes the
		// screen title.
		CheckDictActivity.showDict(form, 2, null, "选择投保人证件类型");
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;

		CheckDictActivity picker = Robolectric.buildActivity(CheckDictActivity.class, started).setup().get();
		assertEquals("选择投保人证件类型",
				((TextView) picker.findViewById(R.id.base_top_title_main_title)).getText().toString());
		final DataListView list = (DataListView) picker.findViewById(R.id.check_dict);
		// Five id types load from the server. At least two rows must be rendered before the second
		// can be tapped.
		StandInApp.waitUntil("the id types", () -> list.getDataCount() == 5 && list.getChildCount() >= 2);

		TextView second = (TextView) list.getChildAt(1).findViewById(R.id.item_value);
		assertEquals("护照", second.getText().toString());
		// Clicks position 1. The item handed back is that row's data, with id 2.
		list.performItemClick(list.getChildAt(1), 1, 1);

		assertTrue(picker.isFinishing());
		assertEquals(CheckDictActivity.CHECK_DICT_RESULT, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// Returning the check type lets a form that opens several dictionaries tell which one
		// answered.
		assertEquals(2, result.getIntExtra("checkType", 0));
		DataItem picked = result.getParcelableExtra("selectedDetail");
		assertEquals("2", picked.getString("id"));
		assertEquals("护照", picked.getString("value"));
	}
}
