package com.zalvoria.libsv1.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

	@Test
	public void countsDownThenRestoresTextAndCallsListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CountDownView view = new CountDownView(activity);
		final boolean[] over = {false};
		view.setCountDownSeconds(2);
		view.setTimeOverListener(() -> over[0] = true);
		activity.setContentView(view);
		view.start();
		assertFalse(view.isEnabled());

		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1秒", view.getText().toString());

		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isEnabled());
		assertTrue(over[0]);
	}
}
