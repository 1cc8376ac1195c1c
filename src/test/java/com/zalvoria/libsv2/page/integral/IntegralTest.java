/*
 * Walks the points screen reached from the Mine tab as the seed parent. It waits for the total
 * loaded from the server, then opens the rules page from the title's right button. It then taps
 * the two menu rows in turn to reach the history and the mall. The home activity stays open
 * throughout, so the same menu view is tapped again after the history screen has started.
 */
package com.zalvoria.libsv2.page.integral;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.zalvoria.app_student.pages.mine.MineKit;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntegralTest {
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void showsMyTotalTheHistoryTheRulesAndTheMall() {
		IntegralHomeActivity home = MineKit.openFromMine(app, MineKit.openMine(app), "我的积分", IntegralHomeActivity.class);
		TextView total = (TextView) home.findViewById(R.id.integral_count);
		// The total arrives asynchronously, so the check polls until the text matches instead of
		// reading it once.
		AppTestSupport.waitFor("the total", () -> "积分：20".equals(total.getText().toString()));

		((TopTitleView) home.findViewById(R.id.top_title_view)).getRightButton().performClick();
		ShowWebPageActivity rules = app.openStarted(ShowWebPageActivity.class);
		assertEquals("积分规则", rules.getIntent().getStringExtra("title"));

		ListView menu = (ListView) home.findViewById(R.id.list_view);
		AppTestSupport.tapRow(menu, 2, 0);
		IntegralDetailActivity detail = app.openStarted(IntegralDetailActivity.class);
		ListView history = (ListView) detail.findViewById(R.id.list_view);
		TextView newest = (TextView) AppTestSupport.row(history, 3, 0).findViewById(R.id.item_date);
		assertEquals("2016-05-05 07:55", newest.getText().toString());
		// The second laid-out row of the history list is checked for its category text, alongside
		// the newest row's date above.
		assertEquals("分享课外表", ((TextView) history.getChildAt(1).findViewById(R.id.item_classify)).getText().toString());

		AppTestSupport.tapRow(menu, 2, 1);
		IntegralMallActivity mall = app.openStarted(IntegralMallActivity.class);
		assertEquals("积分商城", ((TextView) mall.findViewById(R.id.base_top_title_main_title)).getText().toString());
	}
}
