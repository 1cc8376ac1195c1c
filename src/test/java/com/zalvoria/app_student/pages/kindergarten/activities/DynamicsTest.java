/*
 * Robolectric tests of the kindergarten campus news and activities pages, run through the real
 * screens against the test server that AppTestSupport provides. Each test logs in as the parent
 * first, reaches DynamicsHomeActivity from the garden home's module grid through KinderUi, and
 * waits for lists to fill before it taps rows. Assertions check both what the screens show and the
 * server's database records, read through record(). The tests also change those records in place
 * to set up a case, such as a refused token or a news item owned by the user.
 */
package com.zalvoria.app_student.pages.kindergarten.activities;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static com.zalvoria.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.KinderUi;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.app_student.pages.message.ChatAvtivity;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.page.share.ShareActivityTest;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DynamicsTest {

	/**
	 * Database ids of the news item that the news list shows first and of the activity that the
	 * activities list shows first; tests read their comments, praises and joins through record().
	 */
	private static final String NEWS = "501";
	private static final String SPORTS_DAY = "502";

	/**
	 * Gives each test the app, its server and the login, start and openStarted helpers that the
	 * tests go through.
	 */
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void logIn() {
		// Runs before each test, so every page a test opens sees a signed-in parent.
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
	}

	/** The campus news and activities, from the kindergarten home's module grid. */
	private DynamicsHomeActivity dynamics() {
		return KinderUi.openModule(app, R.string.garten_module_activity, DynamicsHomeActivity.class);
	}

	/**
	 * Returns the server's own map for the id, so a put on it changes what the server answers
	 * next; once the record is deleted it gives null, as the delete test asserts.
	 */
	private Map<String, Object> record(String id) {
		return app.server().getDb().get(id);
	}

	/**
	 * Waits until the list has a data list with at least one item, so it suits only lists that are
	 * expected to fill.
	 */
	private static DataListView loaded(final Activity page, int listId) {
		final DataListView list = (DataListView) page.findViewById(listId);
		waitFor("the list", () -> list.getDataList() != null && list.getDataList().getItemsCount() > 0);
		return list;
	}

	private static void tapRow(DataListView list, int position) {
		// Goes through the list's item-click path, then idles so that what the click posted has
		// run before openStarted or the next assertion.
		list.performItemClick(null, position, position);
		AppTestSupport.idle();
	}

	private static View row(DataListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading a shown child; with no data
		// rows, position 0 gives the message row that the refusal and delete tests read.
		return list.getAdapter().getView(position, null, list);
	}

	/** From the campus news, the detail of its first item (开学通知). */
	private NewsDetailActivity newsDetail() {
		DataListView news = loaded(dynamics(), R.id.news_list_view);
		// The first title is checked before the tap, so a change in the seeded order fails here
		// rather than on the detail's content.
		assertEquals("开学通知", news.getDataItem(0).getString("title"));
		tapRow(news, 0);
		final NewsDetailActivity detail = app.openStarted(NewsDetailActivity.class);
		// The detail's content turns visible only after its data arrives, so this wait stands for
		// the load finishing.
		waitFor("the news item", () -> detail.findViewById(R.id.detail_page_content).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** A refused page shows the server's message in the error row; a tap on it loads the page again. */
	@Test
	public void aRefusedNewsListShowsTheServersMessageAndATapRetries() {
		// The home loads with the old token before the change, so only the dynamics page's request
		// meets the refusal.
		GardenHomeActivity home = KinderUi.loaded(app.start(GardenHomeActivity.class, new Intent()));
		// the parent signed in elsewhere meanwhile: the server no longer takes this device's token
		Map<String, Object> me = record("132");
		// put returns the old token, which is kept so the retry below can put it back.
		Object token = me.put("userToken", "signed-in-elsewhere");
		DynamicsHomeActivity dynamics = KinderUi.openModule(app, home, R.string.garten_module_activity, DynamicsHomeActivity.class);
		final DataListView news = (DataListView) dynamics.findViewById(R.id.news_list_view);
		// hasError marks the refused load; no data rows come with it, and the adapter shows the
		// server's message in the single row at position 0.
		waitFor("the refusal", () -> news.getDataList().hasError);
		assertEquals(0, news.getDataCount());
		assertEquals("登录已失效，请重新登录", ((TextView) row(news, 0).findViewById(R.id.item_text)).getText().toString());

		me.put("userToken", token);
		// With the token back, a tap on the error row at position 0 loads the news again instead
		// of opening a detail.
		tapRow(news, 0);
		waitFor("the news", () -> news.getDataCount() > 0);
		assertEquals("开学通知", news.getDataItem(0).getString("title"));
	}

	@Test
	public void readANewsItemCommentAndPraiseIt() {
		final NewsDetailActivity detail = newsDetail();
		assertEquals("新学期九月一日开学，请家长按时送孩子入园。", text(detail, R.id.item_content));

		click(detail, R.id.recipes_detail_send_button);
		// An empty comment is refused with a tip before any text is typed.
		assertEquals("评论内容不能为空", ShownTips.last());
		((EditText) detail.findViewById(R.id.recipes_detail_eva_edittext)).setText("收到，谢谢老师");
		click(detail, R.id.recipes_detail_send_button);
		// The post is asynchronous, so the test waits on the shown count and then checks that the
		// text is stored as the first entry of the item's comments.
		waitFor("the comment", () -> "1".equals(text(detail, R.id.item_comment_count)));
		assertEquals("收到，谢谢老师", ((Map<?, ?>) ((List<?>) record(NEWS).get("comments")).get(0)).get("content"));

		click(detail, R.id.item_btn_praise_layout);
		waitFor("the praise", () -> "1".equals(text(detail, R.id.item_praise_count)));
		assertTrue(detail.findViewById(R.id.item_btn_praise).isSelected());
		// The second tap still leaves one praise on the server, so a repeated praise is not stored
		// twice.
		click(detail, R.id.item_btn_praise_layout);
		assertEquals(1, ((List<?>) record(NEWS).get("praises")).size());
	}

	@Test
	public void shareANewsItemToWeChatMomentsAndQqZone() {
		// Both packages are registered as installed before the share sheet opens.
		ShareActivityTest.install("com.tencent.mm");
		ShareActivityTest.install("com.tencent.mobileqq");
		NewsDetailActivity detail = newsDetail();
		String text = "新学期九月一日开学，请家长按时送孩子入园。";
		// The link the share must carry: the activity path followed by the news id.
		String url = "http://www.app-home.example/activity/" + NEWS;

		click(detail, R.id.item_btn_share_layout);
		ShareActivity sheet = ShareActivityTest.opened(app);
		ShareActivityTest.tap(sheet, "微信朋友圈");
		// The sheet finishing marks the hand-over; the assertion then checks the timeline scene
		// with the title, text and link.
		waitFor("the hand-over to WeChat Moments", sheet::isFinishing);
		ShareActivityTest.assertWeChatGot(SendMessageToWX.Req.WXSceneTimeline, "开学通知", text, url);

		// The first sheet finished after the hand-over, so the share button is tapped again for a
		// fresh sheet.
		click(detail, R.id.item_btn_share_layout);
		sheet = ShareActivityTest.opened(app);
		ShareActivityTest.tap(sheet, "QQ空间");
		waitFor("QQ's answer", sheet::isFinishing);
		ShareActivityTest.assertQqGot("开学通知", text, url);
	}

	@Test
	public void joinAnActivityAndFindItAmongTheJoinedOnes() {
		DynamicsHomeActivity home = dynamics();
		// The tab is found by its label; its swipe container is checked visible before the test
		// waits for the activities list.
		AppTestSupport.withText(home.findViewById(R.id.tab_bar), "活动").performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.activities_swipe_container).getVisibility());
		DataListView activities = loaded(home, R.id.activities_list_view);
		tapRow(activities, 0);
		final ActivitiesDetailActivity detail = app.openStarted(ActivitiesDetailActivity.class);
		waitFor("the activity", () -> detail.findViewById(R.id.detail_page_content).getVisibility() == View.VISIBLE);
		assertEquals("亲子运动会", text(detail, R.id.item_title));
		assertEquals("2030-09-25 18:00", text(detail, R.id.end_date_value));

		// The first tap on the type icon asks to join; the answered dialog sends the join, after
		// which the server lists user 132 and the icon turns to the chat drawable.
		click(detail, R.id.item_activity_type);
		assertEquals("是否加入活动", app.answerDialog());
		waitFor("the join", () -> ((List<?>) record(SPORTS_DAY).get("joins")).contains("132")
				&& shadowOf(((ImageView) detail.findViewById(R.id.item_activity_type)).getDrawable()).getCreatedFromResId() == R.drawable.activity_chat_icon);
		// Once joined, the same icon starts the chat page instead of asking again.
		click(detail, R.id.item_activity_type);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatAvtivity.class.getName(), chat.getComponent().getClassName());

		((TopTitleView) home.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// The dynamics home's title-bar right button opened the joined list, which holds only the
		// one activity joined above.
		MyJoinedActivity joined = app.openStarted(MyJoinedActivity.class);
		DataListView mine = loaded(joined, R.id.joined_list_view);
		assertEquals(1, mine.getDataList().getItemsCount());
		assertEquals("亲子运动会", mine.getDataItem(0).getString("title"));
	}

	@Test
	public void deleteOnesOwnNewsItemButNotAnothers() {
		// Makes user 132, the logged-in user whose token the refusal test swaps, the owner of the
		// news item, so its row shows the delete button.
		record(NEWS).put("userId", "132");
		DynamicsHomeActivity home = dynamics();
		DataListView news = loaded(home, R.id.news_list_view);
		View mine = row(news, 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.item_delete).getVisibility());
		mine.findViewById(R.id.item_delete).performClick();
		assertEquals("确定删除该条新闻", app.answerDialog());
		waitFor("the delete", () -> "删除成功".equals(ShownTips.last()));
		assertNull(record(NEWS));
		// With no news left, row 0 is the message row carrying the no-news string rather than an
		// item.
		waitFor("the emptied list", () -> news.getDataCount() == 0 && home.getString(R.string.activity_campus_dynamics_messages_nonews).equals(text(row(news, 0), R.id.item_text)));

		AppTestSupport.withText(home.findViewById(R.id.tab_bar), "活动").performClick();
		DataListView activities = loaded(home, R.id.activities_list_view);
		// The activity is not the user's, so its delete button stays gone, and no page was started
		// from the home.
		assertEquals(View.GONE, row(activities, 0).findViewById(R.id.item_delete).getVisibility());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
