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

		waitUntil(() -> view.getText().length() > 0);
		assertEquals("1秒", view.getText().toString());

		waitUntil(() -> over[0]);
		assertTrue(view.isEnabled());
		assertEquals("", view.getText().toString());
	}

	private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
