/*
 * Drives the class-circle feed in Robolectric against the in-process server set up by the base
 * class. Each test logs in the seed parent and opens the feed from the kindergarten home. One test
 * reads the feed, and the others post through the composer opened from the title bar's right icon.
 * The posting tests check the server's stored "classmsg" rows, and the photo test also checks the
 * feed reloaded after returning to it.
 */
package com.zalvoria.libsv2.page.classcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.testing.ShownTips;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/**
 * NATIVE graphics mode lets the screenshot calls here draw the screen as a device would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest extends ClassCircleTestBase {

	/** The kindergarten home's 班级圈 shows the module grid and the class's posts, newest first. */
	@Test
	public void parentBrowsesTheFeed() throws Exception {
		ClassCircleHomeActivity home = openHome(PARENT);
		DataListView feed = (DataListView) home.findViewById(R.id.class_circle_listview);
		// The seeded class holds exactly two posts, and index 0 is the newest.
		assertEquals(2, feed.getDataCount());
		assertEquals("小明今天画了一幅画。", feed.getDataItem(0).getString("content"));
		screenshot(home, "classcircle-home");
	}

	/**
	 * Taps the title bar's right image button and then the given row of the popup it shows. These
	 * tests use row 1 for 照片 and row 0 for 小视频, and both rows start the same composer activity.
	 */
	private ClassCircleIssuePicActivity openComposer(ClassCircleHomeActivity home, int action) throws Exception {
		((TopTitleView) home.findViewById(R.id.top_title_view)).getRightImageButton().performClick();
		popupAction(action);
		return app.openStarted(ClassCircleIssuePicActivity.class);
	}

	/** The camera icon's 照片: none picked is refused; two from the album are uploaded and posted with the text. */
	@Test
	public void parentPostsPhotos() throws Exception {
		ClassCircleHomeActivity home = openHome(PARENT);
		ClassCircleIssuePicActivity issue = openComposer(home, 1);
		Button send = ((TopTitleView) issue.findViewById(R.id.top_title_view)).getRightButton();
		send.performClick();
		// Sending with no picture shows this tip and leaves the composer open.
		assertEquals("请选择图片", ShownTips.last());

		pickPhotos(issue, "placeholder.png", "school.png");

		((EditText) issue.findViewById(R.id.class_circle_issue_text)).setText("运动会的照片");
		send.performClick();
		waitFor(issue::isFinishing);
		// Index 2 is the third row: the two seeded posts come first and the new post is appended
		// after them.
		Map<String, Object> post = mServer.getDb().rows("classmsg").get(2);
		assertEquals("运动会的照片", post.get("content"));
		assertEquals(2, ((List<?>) post.get("pic")).size());

		// Going back lands on the feed, and a fresh ClassCircleHomeActivity is then picked up as
		// the reloaded screen, which must reach three rows with the new post first.
		app.backOn(home);
		ClassCircleHomeActivity reloaded = app.openStarted(ClassCircleHomeActivity.class);
		DataListView feed = (DataListView) reloaded.findViewById(R.id.class_circle_listview);
		waitFor(() -> feed.getDataCount() == 3);
		assertEquals("运动会的照片", feed.getDataItem(0).getString("content"));
	}

	/** The camera icon's 小视频: nothing recorded is refused; the recorded clip is uploaded with its thumbnail and posted. */
	@Test
	public void parentPostsAShortVideo() throws Exception {
		// The two properties name the files used as the recorded clip and its thumbnail, here
		// copies of one server image. The finally block clears them so they don't carry over into
		// other tests.
		System.setProperty("stubs.qupai.video", copyOf("placeholder.png", ".mp4").getPath());
		System.setProperty("stubs.qupai.thumbnail", copyOf("placeholder.png", ".png").getPath());
		try {
			ClassCircleHomeActivity home = openHome(PARENT);
			ClassCircleIssuePicActivity issue = openComposer(home, 0);
			Button send = ((TopTitleView) issue.findViewById(R.id.top_title_view)).getRightButton();
			send.performClick();
			assertEquals("请重拍视频", ShownTips.last());

			issue.findViewById(R.id.grid_item_image_add).performClick();
			// Both conditions must hold before sending: the thumbnail view is visible and the last
			// tip reads 上传成功.
			waitFor(() -> shown(issue.findViewById(R.id.grid_item_image)) && "上传成功".equals(ShownTips.last()));
			screenshot(issue, "classcircle-video-post");
			((EditText) issue.findViewById(R.id.class_circle_issue_text)).setText("小视频");
			send.performClick();
			waitFor(issue::isFinishing);
			Map<String, Object> post = mServer.getDb().rows("classmsg").get(2);
			// The type is compared as text so a stored number and a stored string both match. The
			// video post keeps one picture, its thumbnail.
			assertEquals("2", String.valueOf(post.get("type")));
			assertTrue(String.valueOf(post.get("videoUrl")).endsWith(".mp4"));
			assertEquals(1, ((List<?>) post.get("pic")).size());
		} finally {
			System.clearProperty("stubs.qupai.video");
			System.clearProperty("stubs.qupai.thumbnail");
		}
	}
}
