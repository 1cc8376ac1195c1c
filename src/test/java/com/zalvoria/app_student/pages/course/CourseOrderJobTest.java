/*
 * A Robolectric test of buying a course. From the course detail screen it orders two with a
 * remark, reaches the pay screen, and pays through WeChat while WeChat is reported installed. It
 * then checks the order row that the test server stored.
 */
package com.zalvoria.app_student.pages.course;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.mine.order.CoursePayActivity;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CourseOrderJobTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Rule
	public final TestRule place = CoursesNav.atLujiazui();

	@Test
	public void orderACourseAndPayWithWeChatWhichAnswersUnpaid() {
		CourseDetailActivity detail = CoursesNav.openFirstArtCourse(app);
		click(detail, R.id.course_detail_want_buy);
		final CourseOrderActivity order = app.openStarted(CourseOrderActivity.class);
		AppTestSupport.waitFor("the course to buy", () -> order.findViewById(R.id.detail_page_content).getVisibility() == View.VISIBLE);
		assertEquals("少儿创意美术", text(order, R.id.buy_course_title));
		// Raises the quantity from 1 to 2, so the total is 2 × 120.00 = 240.00.
		click(order, R.id.buy_course_num_plus);
		assertEquals("2", text(order, R.id.buy_course_num));
		assertEquals("￥240.00", text(order, R.id.buy_course_order_total_price));
		((EditText) order.findViewById(R.id.buy_course_buyer_remark)).setText("周末上课");
		click(order, R.id.buy_course_commit_order_button);

		CoursePayActivity pay = app.openStarted(CoursePayActivity.class);
		assertEquals("￥240.00", text(pay, R.id.order_order_price));
		// Installed on the pay screen's package manager before the tap, so the pay path finds
		// WeChat present.
		shadowOf(pay.getPackageManager()).installPackage(weChat());
		click(pay, R.id.order_confirm_pay_button);
		// The waiting dialog closes once the server's pay request is handed to WeChat, which
		// opens no alert because it is installed, and answers unpaid.
		AppTestSupport.waitFor("the pay request", () -> !ShadowDialog.getLatestDialog().isShowing());
		// No further screen is started after WeChat's unpaid answer.
		assertNull(shadowOf(pay).getNextStartedActivity());

		Map<String, Object> saved = app.server().getDb().rows("order").get(0);
		assertEquals(2, ((Number) saved.get("quantity")).intValue());
		assertEquals("周末上课", saved.get("userRemark"));
		assertEquals(4, ((Number) saved.get("orderStatus")).intValue());
	}

	/**
	 * A PackageInfo carrying only the package name is enough for the shadow package manager to
	 * list WeChat.
	 */
	private static PackageInfo weChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		return info;
	}
}
