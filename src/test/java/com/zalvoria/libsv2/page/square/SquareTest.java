/*
 * Drives the square feed from the app's launcher: launch, the guide, a second launch to the
 * kindergarten home, then its square entry. Posts by a second account are seeded through the API,
 * then the main parent logs in, and the tests check paging, publishing with photos across a
 * recreation, refusal while logged out, and a post's detail with praise, comment, author page and
 * share. The rule starts the server before each test and tears down the activities it opened
 * afterwards. openSquare builds the square activity itself, outside the rule's tracking, and hands
 * back its controller so a test can pause and resume it.
 */
package com.zalvoria.libsv2.page.square;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.app_student.pages.global.GuideActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.app_student.pages.square.SquareHomeActivity;
import com.zalvoria.app_student.pages.user.UserLoginActivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSquare;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;
import com.zalvoria.testing.StandInApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The square feed from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	/** Someone else (小红爸爸) has posted these texts, oldest first. */
	public static void postedByOthers(String... texts) {
		// Leaves the second parent logged in, so callers log in as the main parent afterwards.
		StandInApp.login(AppTestSupport.PARENT2, AppTestSupport.PASSWORD);
		// Each text becomes a post with no pictures, saved in the order given, so the last text is
		// the newest post.
		for (String text : texts) {
			// hasError is set when the server refuses the save, which fails the test here.
			assertTrue(!ApiSquare.saveSquare(null, null, text, "").hasError);
		}
	}

	/**
	 * Starts the app (welcome, guide on the first run, welcome again) as the logged-in parent,
	 * whose kindergarten home opens, and taps its "广场" entry.
	 */
	public static ActivityController<SquareHomeActivity> openSquare(AppTestSupport app) {
		// The first launch goes on to the guide; the second launch, after the guide, reaches the
		// kindergarten home of the logged-in parent.
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		GardenHomeActivity garden = app.openStarted(GardenHomeActivity.class);
		View entry = garden.findViewById(com.zalvoria.app_student.R.id.access_into_square_layout);
		// Waits until the entry is shown, since the home fills in after its load.
		AppTestSupport.waitFor("the garden home", () -> entry.isShown());
		entry.performClick();
		// The tap only records the start; its intent is checked and then built into the activity
		// here.
		Intent started = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(SquareHomeActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SquareHomeActivity.class, started).setup();
	}

	public static DataListView feed(SquareHomeActivity home, int rows) {
		DataListView list = (DataListView) home.findViewById(R.id.list_view);
		// Also waits for a child view, since callers read row views and not only the data.
		AppTestSupport.waitFor(rows + " posts", () -> list.getDataCount() >= rows && list.getChildCount() > 0);
		return list;
	}

	@Test
	public void browsesTheSquareNewestFirstAndPagesOn() {
		// 25 posts numbered 1 to 25 in posting order: a first page of 20 and a second of 5.
		String[] texts = new String[25];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = "帖子" + (i + 1);
		}
		postedByOthers(texts);
		StandInApp.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);

		SquareHomeActivity home = openSquare(app).get();
		DataListView list = feed(home, 20);
		// a square just built asks for no page before its screen has set the location
		assertEquals(0, ((DataListView) new SquareHomeView(home).findViewById(R.id.list_view)).getAdapter().getCount());
		assertEquals(20, list.getDataCount());
		// Newest first: child 0 is post 25, the last one posted.
		assertEquals("帖子25", text(list.getChildAt(0), R.id.item_message_content));
		assertEquals("小红爸爸", text(list.getChildAt(0), R.id.item_user_name));

		// scrolling to the end brings the next page
		list.setSelection(list.getDataCount() - 1);
		// Selecting the last of the 20 loads the next page, whose 5 posts end with the oldest,
		// post 1, at item 24.
		AppTestSupport.waitFor("the second page", () -> list.getDataCount() == 25);
		assertEquals("帖子1", list.getDataItem(24).getString("messageContent"));
	}

	@Test
	public void publishesTextAndPhotosAndRefusesAnEmptyPost() {
		StandInApp.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		ActivityController<SquareHomeActivity> square = openSquare(app);
		SquareHomeActivity home = square.get();
		((TopTitleView) home.findViewById(R.id.top_title_view)).getRightImageButton().performClick();
		SquarePublishNewActivity publish = app.openStarted(SquarePublishNewActivity.class);
		TopTitleView title = (TopTitleView) publish.findViewById(R.id.top_title_view);

		title.getRightButton().performClick();
		assertEquals("图片或文字，至少填一个", ShownTips.last());
		// The refused post never reaches the server's square table.
		assertTrue(app.server().getDb().rows("square").isEmpty());

		DataListView form = (DataListView) publish.findViewById(R.id.list_view);
		// At least two rows: the text row at child 0 and the photo row at child 1.
		AppTestSupport.waitFor("the form", () -> form.getChildCount() >= 2);
		((EditText) form.getChildAt(0).findViewById(R.id.item_edit_value)).setText("周末去公园啦");
		// The add cell is the photo grid's last child and moves on as photos come in, so it is
		// looked up again on each pass; the grid holds the photos plus that cell, 2 after the
		// first photo and 3 after the second.
		for (int photo = 1; photo <= 2; photo++) {
			final int shown = photo;
			DataGridView photos = (DataGridView) form.getChildAt(1).findViewById(R.id.item_images);
			photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.grid_item_image_add).performClick();
			AppTestSupport.tapPopupAction(0);
			AppTestSupport.takePhoto(publish, 400);
			AppTestSupport.waitFor("photo " + photo + " uploaded", () -> {
				DataGridView grid = (DataGridView) form.getChildAt(1).findViewById(R.id.item_images);
				return grid.getDataCount() == shown + 1;
			});
		}
		// Recreated (a rotation) before publishing: the post keeps its photos.
		publish = app.recreate(publish);
		title = (TopTitleView) publish.findViewById(R.id.top_title_view);
		// 3 cells after recreation: the two photos plus the add cell.
		assertEquals(3, ((DataGridView) ((DataListView) publish.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.item_images)).getDataCount());

		title.getRightButton().performClick();
		AppTestSupport.waitFor("the post", publish::isFinishing);
		assertEquals("发布成功", ShownTips.last());
		List<Map<String, Object>> posts = app.server().getDb().rows("square");
		assertEquals(1, posts.size());
		assertEquals("周末去公园啦", posts.get(0).get("messageContent"));
		// Both photos are stored with the post; the add cell is not.
		assertEquals(2, ((List<?>) posts.get(0).get("pic")).size());

		// back on the square, the feed reloads with the new post
		square.pause().resume();
		DataListView list = feed(home, 1);
		assertEquals("周末去公园啦", text(list.getChildAt(0), R.id.item_message_content));
		// The cover picture shows because the new post has pictures.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_cover_picture).getVisibility());
	}

	@Test
	public void publishingLoggedOutAsksToLogInFirst() {
		// With nobody logged in, the same launches reach the app home, where the square is a tab
		// inside that activity, so its title is found under the square view.
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		AppHomeActivity home = app.openStarted(AppHomeActivity.class);
		home.findViewById(com.zalvoria.app_student.R.id.app_home_tabhost_square).performClick();
		TopTitleView squareTitle = (TopTitleView) home.findViewById(R.id.square_home_view).findViewById(R.id.top_title_view);
		squareTitle.getRightImageButton().performClick();
		SquarePublishNewActivity publish = app.openStarted(SquarePublishNewActivity.class);
		DataListView form = (DataListView) publish.findViewById(R.id.list_view);
		AppTestSupport.waitFor("the form", () -> form.getChildCount() >= 2);
		((EditText) form.getChildAt(0).findViewById(R.id.item_edit_value)).setText("周末去公园啦");

		((TopTitleView) publish.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// answerDialog taps OK on the login-required alert and returns its text; OK starts the
		// login screen, and nothing is saved.
		assertEquals("该功能需要登录才能使用！", app.answerDialog());
		app.openStarted(UserLoginActivity.class);
		assertTrue(app.server().getDb().rows("square").isEmpty());
	}

	@Test
	public void readsAPostPraisesAndCommentsItAndOpensItsAuthor() {
		// The second text is posted last, so it tops the feed.
		postedByOthers("昨天下雨了", "今天天气真好");
		StandInApp.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		DataListView list = feed(openSquare(app).get(), 1);
		// Taps the first row, the newest post.
		list.performItemClick(list.getChildAt(0), 0, 0);
		SquareDetailActivity detail = app.openStarted(SquareDetailActivity.class);
		View page = detail.findViewById(R.id.detail_page_content);
		AppTestSupport.waitFor("the post", () -> page.getVisibility() == View.VISIBLE);
		assertEquals("今天天气真好", text(page, R.id.item_message_content));
		assertEquals("赞", text(page, R.id.item_praise_count));

		detail.findViewById(R.id.item_btn_praise_layout).performClick();
		AppTestSupport.waitFor("the praise", () -> "1".equals(text(page, R.id.item_praise_count)));
		assertTrue(detail.findViewById(R.id.item_btn_praise).isSelected());

		Button send = (Button) detail.findViewById(R.id.square_detail_send_button);
		send.performClick();
		assertEquals("评论内容不能为空", ShownTips.last());
		((EditText) detail.findViewById(R.id.square_detail_eva_edittext)).setText("是啊，出去玩");
		send.performClick();
		DataListMeasuredView comments = (DataListMeasuredView) detail.findViewById(R.id.square_detail_evaluate_list);
		AppTestSupport.waitFor("the comment", () -> comments.getDataCount() == 1 && "1".equals(text(page, R.id.item_comment_count)));
		assertEquals("是啊，出去玩", comments.getDataItem(0).getString("content"));
		// Row 1 is the post opened here, the second one saved.
		Map<String, Object> post = app.server().getDb().rows("square").get(1);
		assertEquals(1, ((List<?>) post.get("praises")).size());
		assertEquals(1, ((List<?>) post.get("comments")).size());

		// The author's icon opens the author's home page.
		detail.findViewById(R.id.item_user_icon).performClick();
		UserHomePageActivity author = app.openStarted(UserHomePageActivity.class);
		UserHomePageListView posts = (UserHomePageListView) author.findViewById(R.id.homepage_listview);
		// Each round also lets the looper clock run 200 ms for delayed posts, until the list is
		// visible and holds both of the author's posts.
		AppTestSupport.waitFor("the author's posts", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return posts.getVisibility() == View.VISIBLE && posts.getDataCount() == 2;
		});
		assertEquals("小红爸爸", text(author.findViewById(R.id.homepage_listview), R.id.homepage_user_name));
		assertEquals("", text(author.findViewById(R.id.homepage_listview), R.id.homepage_notice));
		assertEquals("今天天气真好", posts.getDataItem(0).getString("messageContent"));

		// the author's other post, then back to the first one: its share is still the first post
		AppTestSupport.tapRow(posts, 2, 2);
		SquareDetailActivity other = app.openStarted(SquareDetailActivity.class);
		AppTestSupport.waitFor("the other post", () -> "昨天下雨了".equals(text(other.findViewById(R.id.detail_page_content), R.id.item_message_content)));
		// Backs out of that post and the author page, then resumes the first detail: its share
		// must still carry the post it opened with.
		AppTestSupport.pressBack(other);
		AppTestSupport.pressBack(author);
		app.backOn(detail);
		detail.findViewById(R.id.item_btn_share).performClick();
		// The share tap only records its start; the post travels as a DataItem in the shareData
		// extra.
		DataItem shared = shadowOf(AppTestSupport.app()).getNextStartedActivity().getParcelableExtra("shareData");
		assertEquals("今天天气真好", shared.getString("messageContent"));
	}
}
