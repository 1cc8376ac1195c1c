/*
 * Checks the count-down view. While running it is disabled and shows the remaining seconds. At the
 * end it is enabled again, its text is empty, and the time-over listener has fired. The test waits
 * for that listener rather than sleeping for a fixed time.
 */
package com.zalvoria.libsv1.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextWatcher;

import com.zalvoria.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

	@Test
	public void countsDownThenRestoresTextAndCallsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CountDownView view = new CountDownView(activity);
		final boolean[] over = {false};
		// With 2 seconds set, the first text seen is 1秒, so the first shown tick is already one
		// below the start value.
		view.setCountDownSeconds(2);
		view.setTimeOverListener(() -> over[0] = true);
		activity.setContentView(view);
		// The texts it shows, in turn: its timer thread may post the next tick before the looper runs.
		final List<String> shown = new ArrayList<>();
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only onTextChanged records, appending each new text in order.
				shown.add(s.toString());
			}

			@Override
			public void afterTextChanged(android.text.Editable s) {
			}
		});
		view.start();
		// The view is disabled as soon as start returns, before any tick.
		assertFalse(view.isEnabled());

		AppTestSupport.waitFor("the count-down's end", () -> over[0]);
		assertEquals("1秒", shown.get(0));
		assertTrue(view.isEnabled());
		// The text goes back to the empty text it had before the count started.
		assertEquals("", view.getText().toString());
	}
}
