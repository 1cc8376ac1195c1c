package com.zalvoria.app_student.pages.course;

import static com.zalvoria.app_student.pages.course.CoursesUi.click;
import static com.zalvoria.app_student.pages.course.CoursesUi.lastTip;
import static com.zalvoria.app_student.pages.course.CoursesUi.opened;
import static com.zalvoria.app_student.pages.course.CoursesUi.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.mine.order.CoursePayActivity;
import com.zalvoria.app_student.wxapi.WXPayEntryActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class CourseOrderTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private CourseOrderActivity openOrder(String courseId) {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CourseOrderActivity.showOrderActivity(host, courseId);
		final CourseOrderActivity order = app.openStarted(CourseOrderActivity.class);
		AppTestSupport.waitFor("the course to buy", () -> order.findViewById(R.id.detail_page_content).getVisibility() == View.VISIBLE);
		return order;
	}

	@Test
	public void orderACourseAndPayWithWeChatWhichAnswersUnpaid() {
		CourseOrderActivity order = openOrder("211");
		assertEquals("少儿创意美术", text(order, R.id.buy_course_title));
		click(order, R.id.buy_course_num_plus);
		assertEquals("2", text(order, R.id.buy_course_num));
		assertEquals("￥240.00", text(order, R.id.buy_course_order_total_price));
		((EditText) order.findViewById(R.id.buy_course_buyer_remark)).setText("周末上课");
		click(order, R.id.buy_course_commit_order_button);

		CoursePayActivity pay = opened(app, CoursePayActivity.class);
		assertEquals("￥240.00", text(pay, R.id.order_order_price));
		shadowOf(pay.getPackageManager()).installPackage(weChat());
		click(pay, R.id.order_confirm_pay_button);
		opened(app, WXPayEntryActivity.class);
		assertEquals("支付失败", lastTip());

		Map<String, Object> saved = app.server().getDb().rows("order").get(0);
		assertEquals(2, ((Number) saved.get("quantity")).intValue());
		assertEquals("周末上课", saved.get("userRemark"));
		assertEquals(4, ((Number) saved.get("orderStatus")).intValue());
	}

	@Test
	public void quantityStaysWithinOneToNinetyNineAndEmptyFieldsAreRefused() {
		CourseOrderActivity order = openOrder("211");
		click(order, R.id.buy_course_num_minus);
		assertEquals("1", text(order, R.id.buy_course_num));
		for (int i = 0; i < 100; i++) {
			order.findViewById(R.id.buy_course_num_plus).performClick();
		}
		assertEquals("99", text(order, R.id.buy_course_num));
		assertEquals("￥11880.00", text(order, R.id.buy_course_order_total_price));

		((EditText) order.findViewById(R.id.buy_course_buyer_name)).setText(" ");
		click(order, R.id.buy_course_commit_order_button);
		assertEquals("昵称不能为空", lastTip());
		((EditText) order.findViewById(R.id.buy_course_buyer_name)).setText("小明妈妈");
		((EditText) order.findViewById(R.id.buy_course_buyer_phone)).setText("");
		click(order, R.id.buy_course_commit_order_button);
		assertEquals("手机不能为空", lastTip());
		((EditText) order.findViewById(R.id.buy_course_buyer_phone)).setText("13800000001");
		click(order, R.id.buy_course_commit_order_button);
		assertEquals("备注不能为空", lastTip());
		assertEquals(0, app.server().getDb().rows("order").size());
	}

	private static PackageInfo weChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		return info;
	}
}
