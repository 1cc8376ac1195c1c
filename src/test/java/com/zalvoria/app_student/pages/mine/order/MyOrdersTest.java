/*
 * A Robolectric test covers the parent's order list under Mine. It checks the empty list, places
 * an order through the order API, then cancels it from its row and opens its detail. The list is
 * opened again with myOrders after the order is placed, because the first list was loaded before
 * the order existed. Each step checks both the screen and the order the test server stores.
 */
package com.zalvoria.app_student.pages.mine.order;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.course.CoursesNav;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.api.ApiOrder;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void seeMyOrdersCancelOneAfterTheConfirmAndOpenItsDetail() {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		GardenHomeActivity home = CoursesNav.startLoggedIn(app);
		// This tab shows the Mine buttons that myOrders taps.
		click(home, R.id.garden_home_tabhost_log);
		DataListView none = myOrders(home);
		AppTestSupport.waitFor("no orders yet", () -> "您还没有下过订单，表姐等的好辛苦！".equals(text(none.getChildAt(0), R.id.item_text)));

		// The order is placed straight through the API, and the returned detail carries the order
		// id used to find it in the server's store.
		DataResult ordered = ApiOrder.saveOrder("211", "小明妈妈", "13800000001", "周末上课", 2);
		String orderId = ordered.detailinfo.getString("id");
		final DataListView list = myOrders(home);
		AppTestSupport.waitFor("my orders", () -> list.getDataCount() == 1);
		// Advances the main looper's clock by 100 ms so delayed posts run before the row's views
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		final View row = list.getChildAt(0);
		assertEquals("待付款", text(row, R.id.item_order_status));
		assertEquals("￥240.00", text(row, R.id.item_order_total_price));
		// An unpaid order shows its action buttons.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_order_list_button_layout).getVisibility());

		// Cancelling asks for confirmation, which answerDialog accepts; the row's status then
		// changes to cancelled, its buttons hide and the stored orderStatus becomes 3.
		click(row.findViewById(R.id.item_order_list_cancel_button));
		assertEquals("确定要取消订单吗？", app.answerDialog());
		AppTestSupport.waitFor("the cancel", () -> "已取消".equals(text(row, R.id.item_order_status)));
		assertEquals(View.GONE, row.findViewById(R.id.item_order_list_button_layout).getVisibility());
		assertEquals(3, ((Number) app.server().getDb().get(orderId).get("orderStatus")).intValue());

		// Tapping the row opens the order's detail; its first line is the order id with a KW
		// prefix, and its fourth line is the status.
		list.performItemClick(row, 0, 0);
		OrderDetailActivity detail = app.openStarted(OrderDetailActivity.class);
		final DataListView lines = (DataListView) detail.findViewById(R.id.order_detail_listview);
		AppTestSupport.waitFor("the order", () -> lines.getDataCount() > 0);
		assertEquals("KW" + orderId, lines.getDataItem(0).getString("value"));
		assertEquals("已取消", lines.getDataItem(3).getString("value"));
		// the order's times: placed, then cancelled
		int n = lines.getDataCount();
		assertEquals("下单时间", lines.getDataItem(n - 2).getString("title"));
		assertEquals("取消时间", lines.getDataItem(n - 1).getString("title"));
	}

	/** Mine > 我的订单: the list of my orders. */
	private DataListView myOrders(GardenHomeActivity home) {
		// Each call taps the button again and takes a new list screen, so the list shows orders
		// placed since the last call.
		click(home, R.id.mine_btn_my_orders);
		return (DataListView) app.openStarted(MineMyOrdersActivity.class).findViewById(R.id.order_listview);
	}
}
