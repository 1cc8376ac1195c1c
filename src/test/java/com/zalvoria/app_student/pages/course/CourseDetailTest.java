/*
 * Robolectric tests of the course detail screen against the test server in AppTestSupport: showing
 * a course, praising it, opening its provider, rating and commenting on it, and sharing it to
 * WeChat and QQ Zone. Each test opens the first art course through CoursesNav, then checks both
 * what the screens show and what the server's store recorded under course id 211.
 */
package com.zalvoria.app_student.pages.course;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.course.ProviderHomePageActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.page.share.ShareActivityTest;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Rule
	public final TestRule place = CoursesNav.atLujiazui();

	@Test
	public void viewACourseAndItsProviderAndPraiseIt() {
		final CourseDetailActivity detail = CoursesNav.openFirstArtCourse(app);
		assertEquals("少儿创意美术", text(detail, R.id.course_detail_course_name));
		assertEquals("￥120.00", text(detail, R.id.course_detail_course_price));
		assertEquals("每周两次，小班授课。", text(detail, R.id.course_detail_course_intro));

		click(detail, R.id.course_item_praisenum_layout);
		// The praise goes through the server asynchronously, so the test waits for the count text
		// before checking the store.
		AppTestSupport.waitFor("the praise", () -> "1".equals(text(detail, R.id.course_item_praisenum)));
		// Checks the store side: course 211's praises list holds exactly the one new entry.
		assertEquals(1, ((List<?>) app.server().getDb().get("211").get("praises")).size());

		((DataListView) detail.findViewById(R.id.provider_name_listview)).performItemClick(null, 0, 0);
		final ProviderHomePageActivity provider = app.openStarted(ProviderHomePageActivity.class);
		// The content view turns visible only once the provider page has loaded.
		AppTestSupport.waitFor("the provider", () -> provider.findViewById(R.id.detail_page_content).getVisibility() == View.VISIBLE);
		assertEquals("专注少儿艺术教育十年。", text(provider, R.id.provider_homepage_intro));
	}

	@Test
	public void rateAndCommentOnACourseButNotWithAnEmptyComment() {
		CourseDetailActivity detail = CoursesNav.openFirstArtCourse(app);
		click(detail, R.id.course_detail_goto_comment);
		final CourseCommentActivity comment = app.openStarted(CourseCommentActivity.class);
		((EditText) comment.findViewById(R.id.comment_content_input)).setText("   ");
		click(comment, R.id.course_comment_post_comment);
		assertEquals("评论内容不能为空", ShownTips.last());

		// The third star sets the rating that the store is checked for as rate 3.
		click(comment, R.id.item_star3);
		((EditText) comment.findViewById(R.id.comment_content_input)).setText("老师很耐心");
		click(comment, R.id.course_comment_post_comment);
		AppTestSupport.waitFor("the comment to be saved", comment::isFinishing);
		List<?> comments = (List<?>) app.server().getDb().get("211").get("comments");
		// The newest comment is the last element of the course's comment list.
		Map<?, ?> saved = (Map<?, ?>) comments.get(comments.size() - 1);
		assertEquals("老师很耐心", saved.get("content"));
		assertEquals(3, ((Number) saved.get("rate")).intValue());

		// the comment screen has closed and the course is in front again: its onResume reloads it
		detail.onResume();
		final DataListView evaluations = (DataListView) detail.findViewById(R.id.user_evaluate_list);
		AppTestSupport.waitFor("the comments", () -> evaluations.getDataCount() == 1);
		assertEquals("老师很耐心", evaluations.getDataItem(0).getString("content"));
		assertEquals(2, ((DataListView) detail.findViewById(R.id.course_detail_other_course_listview)).getDataCount());
	}

	@Test
	public void shareACourseToWeChatFriendsAndQqZone() {
		// Both apps are installed before the sheet opens, so it offers the WeChat and QQ targets.
		ShareActivityTest.install("com.tencent.mm");
		ShareActivityTest.install("com.tencent.mobileqq");
		CourseDetailActivity detail = CoursesNav.openFirstArtCourse(app);
		View share = ((TopTitleView) detail.findViewById(R.id.top_title_view)).getRightImageButton();
		// The course's id 211 appears in the link that both shares must carry.
		String url = "http://www.app-home.example/course/211";

		// Each share opens a fresh sheet, which finishes after handing the message to the chosen
		// app.
		share.performClick();
		ShareActivity sheet = ShareActivityTest.opened(app);
		ShareActivityTest.tap(sheet, "微信好友");
		AppTestSupport.waitFor("the hand-over to WeChat", sheet::isFinishing);
		// WXSceneSession is WeChat's chat scene, which the "微信好友" target must use.
		ShareActivityTest.assertWeChatGot(SendMessageToWX.Req.WXSceneSession, "少儿创意美术", "每周两次，小班授课。", url);

		share.performClick();
		sheet = ShareActivityTest.opened(app);
		ShareActivityTest.tap(sheet, "QQ空间");
		AppTestSupport.waitFor("QQ's answer", sheet::isFinishing);
		ShareActivityTest.assertQqGot("少儿创意美术", "每周两次，小班授课。", url);
	}
}
