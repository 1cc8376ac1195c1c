/*
 * Drives the course order screen under Robolectric as a logged-in parent. It checks that the
 * quantity stepper stays between 1 and 99 and that the total follows the quantity. It also checks
 * that the buyer fields are refused one at a time, before any order reaches the server.
 */
package com.zalvoria.app_student.pages.course;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseOrderTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	/**
	 * Logs in first so the order loads for the parent, starts it through showOrderActivity from a
	 * bare host activity, then takes the activity that call started; waiting for
	 * detail_page_content to be visible means the course has loaded before any tap.
	 */
	private CourseOrderActivity openOrder(String courseId) {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CourseOrderActivity.showOrderActivity(host, courseId);
		final CourseOrderActivity order = app.openStarted(CourseOrderActivity.class);
		AppTestSupport.waitFor("the course to buy", () -> order.findViewById(R.id.detail_page_content).getVisibility() == View.VISIBLE);
		return order;
	}

	@Test
	public void quantityStaysWithinOneToNinetyNineAndEmptyFieldsAreRefused() {
		CourseOrderActivity order = openOrder("211");
		// Minus at the starting quantity of 1 leaves it at 1, so the lower bound holds.
		click(order, R.id.buy_course_num_minus);
		assertEquals("1", text(order, R.id.buy_course_num));
		// From 1, a hundred presses would reach 101 without a cap; the assertion below expects the
		// stepper to stop at 99.
		for (int i = 0; i < 100; i++) {
			order.findViewById(R.id.buy_course_num_plus).performClick();
		}
		assertEquals("99", text(order, R.id.buy_course_num));
		// 11880.00 is 99 times 120.00, so the total follows the clamped quantity rather than the
		// number of presses.
		assertEquals("￥11880.00", text(order, R.id.buy_course_order_total_price));

		((EditText) order.findViewById(R.id.buy_course_buyer_name)).setText(" ");
		// A name of a single space counts as empty.
		click(order, R.id.buy_course_commit_order_button);
		// Each refused submit leaves one tip, and filling the field it named lets the next submit
		// reach the next empty field: name, then phone, then remark.
		assertEquals("昵称不能为空", ShownTips.last());
		((EditText) order.findViewById(R.id.buy_course_buyer_name)).setText("小明妈妈");
		((EditText) order.findViewById(R.id.buy_course_buyer_phone)).setText("");
		click(order, R.id.buy_course_commit_order_button);
		assertEquals("手机不能为空", ShownTips.last());
		((EditText) order.findViewById(R.id.buy_course_buyer_phone)).setText("13800000001");
		click(order, R.id.buy_course_commit_order_button);
		assertEquals("备注不能为空", ShownTips.last());
		// None of the three refused submits created an order row on the server.
		assertEquals(0, app.server().getDb().rows("order").size());
	}
}
