/*
 * Tests the kindergarten home's video screen as a parent, using the login, navigation and server
 * records that AreaTestBase provides. The screen has two tabs, a live list and a recorded list,
 * each loaded from the server with one video. The tests watch one video of each kind, praise it
 * and comment on it. Each action is checked both on screen and in the server's record for that
 * video, a map keyed by its id that holds "comments" and "praises" lists.
 */
package com.zalvoria.libsv2.page.video;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.log.AreaTestBase;
import com.zalvoria.testing.ShownTips;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** 视频 of the kindergarten home: the school's live and recorded videos, one watched, commented and praised. */
public class VideosTest extends AreaTestBase {

	/**
	 * Ids of the single live and single recorded video in the server's records.
	 */
	private static final String LIVE = "602";
	private static final String RECORDED = "601";

	/** The kindergarten home's 视频直播 entry. */
	private VideoHomeListActvity openVideos() {
		return openFromKindergartenHome("视频直播", VideoHomeListActvity.class);
	}

	/**
	 * Reads the video's comment list as the server stored it.
	 */
	private List<?> comments(String id) {
		return (List<?>) mServer.getDb().get(id).get("comments");
	}

	/**
	 * A video has no "praises" entry until its first praise, so a missing entry counts as an empty
	 * list and size() gives 0.
	 */
	private List<?> praises(String id) {
		Map<String, Object> video = mServer.getDb().get(id);
		return video.get("praises") == null ? java.util.Collections.emptyList() : (List<?>) video.get("praises");
	}

	@Test
	public void parentBrowsesLiveAndRecordedVideos() {
		login(PARENT);
		VideoHomeListActvity videos = openVideos();
		DataListView live = (DataListView) videos.findViewById(R.id.video_live_list_view);
		// The list fills from a server answer, so its data count is polled rather than read at
		// once.
		waitFor("the live videos", () -> live.getDataCount() == 1);
		// Builds the row straight from the adapter, so its views can be read without laying out
		// the list.
		View row = live.getAdapter().getView(0, null, live);
		assertEquals("教室直播", text(row, R.id.item_title));
		assertEquals("直播状态：准备好", text(row, R.id.item_live_status));
		assertEquals("开始时间：08:00", text(row, R.id.item_start_time));
		// Only live rows show the live-only block, with its status and start time; the recorded
		// row below hides it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.live_only_layout).getVisibility());

		// The right tab swaps the visible container from live to recorded.
		videos.findViewById(R.id.top_tab_right).performClick();
		assertEquals(View.GONE, videos.findViewById(R.id.live_swipe_container).getVisibility());
		assertEquals(View.VISIBLE, videos.findViewById(R.id.record_swipe_container).getVisibility());
		DataListView recorded = (DataListView) videos.findViewById(R.id.video_record_list_view);
		// The recorded list loads only after its tab is shown, so it is waited for separately.
		waitFor("the recorded videos", () -> recorded.getDataCount() == 1);
		row = recorded.getAdapter().getView(0, null, recorded);
		assertEquals("小一班的早操", text(row, R.id.item_title));
		assertEquals(View.GONE, row.findViewById(R.id.live_only_layout).getVisibility());
	}

	@Test
	public void parentWatchesALiveVideoCommentsAndPraises() {
		login(PARENT);
		VideoHomeListActvity videos = openVideos();
		DataListView live = (DataListView) videos.findViewById(R.id.video_live_list_view);
		waitFor("the live videos", () -> live.getDataCount() == 1);
		// The row's play button starts the live detail screen, which is then opened through the
		// rule.
		live.getAdapter().getView(0, null, live).findViewById(R.id.play_btn).performClick();
		VedioLiveDetailActivity detail = app.openStarted(VedioLiveDetailActivity.class);
		BVideoView player = (BVideoView) detail.findViewById(R.id.video_view);
		// The stream starts playing by itself once the detail screen has loaded it.
		waitFor("the stream playing", player::isPlaying);
		assertEquals("教室直播", text(detail, R.id.info_title));
		assertEquals("1次播放", text(detail, R.id.visitCount));

		// Pause and play again from the control bar.
		detail.findViewById(R.id.pause_btn).performClick();
		// The same pause button toggles between pausing and playing.
		assertFalse(player.isPlaying());
		detail.findViewById(R.id.pause_btn).performClick();
		assertTrue(player.isPlaying());

		View praise = detail.findViewById(R.id.item_btn_praise);
		praise.performClick();
		// The praise button turns selected only after the server accepts, then stays disabled so
		// the same user cannot praise twice.
		waitFor("the praise", praise::isSelected);
		assertFalse(praise.isEnabled());
		assertEquals(1, praises(LIVE).size());

		EditText input = (EditText) detail.findViewById(R.id.eva_edittext);
		detail.findViewById(R.id.send_button).performClick();
		// An empty comment is refused with a tip and sends nothing.
		assertEquals("评论内容不能为空", ShownTips.last());
		input.setText("老师辛苦了");
		detail.findViewById(R.id.send_button).performClick();
		DataListView list = (DataListView) detail.findViewById(R.id.evaluate_list);
		// The comment list reloads with the new entry, the server records it, and the input box is
		// emptied for the next one.
		waitFor("the comment", () -> list.getDataCount() == 1);
		assertEquals("老师辛苦了", list.getDataItem(0).getString("content"));
		assertEquals(1, comments(LIVE).size());
		assertEquals("", input.getText().toString());

		// The list shows the new praise on return.
		app.backOn(videos);
		// Resuming the home screen reloads its list, whose row now carries praiseStatus true from
		// the server.
		waitFor("the praise on the list", () -> live.getDataCount() == 1 && live.getDataItem(0).getBool("praiseStatus"));
	}

	@Test
	public void parentWatchesARecordedVideo() {
		login(PARENT);
		VideoHomeListActvity videos = openVideos();
		videos.findViewById(R.id.top_tab_right).performClick();
		DataListView recorded = (DataListView) videos.findViewById(R.id.video_record_list_view);
		waitFor("the recorded videos", () -> recorded.getDataCount() == 1);
		recorded.getAdapter().getView(0, null, recorded).findViewById(R.id.play_btn).performClick();
		VedioPlayDetailActivity detail = app.openStarted(VedioPlayDetailActivity.class);
		// The detail screen loads its data after opening, so the title is awaited before the visit
		// count is read.
		waitFor("the video", () -> "小一班的早操".equals(text(detail, R.id.info_title)));
		assertEquals("1次播放", text(detail, R.id.visitCount));

		// It plays when the play button is pressed, the cover making way.
		BVideoView player = (BVideoView) detail.findViewById(R.id.video_view);
		// A recorded video does not start by itself; pressing play starts it and hides the cover
		// image.
		assertFalse(player.isPlaying());
		detail.findViewById(R.id.pause_btn).performClick();
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, detail.findViewById(R.id.default_img).getVisibility());

		detail.findViewById(R.id.item_btn_praise).performClick();
		waitFor("the praise", () -> detail.findViewById(R.id.item_btn_praise).isSelected());
		// The praise lands in the recorded video's own server record.
		assertEquals(1, praises(RECORDED).size());
		((EditText) detail.findViewById(R.id.eva_edittext)).setText("做得真整齐");
		detail.findViewById(R.id.send_button).performClick();
		DataListView list = (DataListView) detail.findViewById(R.id.evaluate_list);
		waitFor("the comment", () -> list.getDataCount() == 1);
		assertEquals("做得真整齐", list.getDataItem(0).getString("content"));
	}
}
