/*
 * Tests the share sheet opened from a square post, and exposes helpers that other tests reuse.
 * install marks a client app as installed, opened waits for a started sheet, tap presses a target
 * by its label, and the assert methods read what the client SDKs were last handed. setUp has the
 * second parent upload a photo and post it to the square, then logs the seed parent back in and
 * opens the square, so the post is the feed's first child. The share outcome is steered through a
 * system property, which tearDown clears so that it does not leak into later tests.
 */
package com.zalvoria.libsv2.page.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zalvoria.app_student.pages.square.SquareHomeActivity;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSquare;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.page.square.SquareTest;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;
import com.zalvoria.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** The share sheet, opened from a post on the square, handing the post to WeChat and QQ. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private SquareHomeActivity mHome;

	@Before
	public void setUp() {
		// 小红爸爸 posted a photo
		StandInApp.login(AppTestSupport.PARENT2, AppTestSupport.PASSWORD);
		File photo = new File(AppTestSupport.app().getCacheDir(), "park.png");
		AppTestSupport.writePhoto(photo, 300);
		DataResult upload = ApiUpload.getImageUrl(1, photo.getPath(), false);
		assertFalse(upload.message, upload.hasError);
		// The square post carries the imgUrl that the upload returned.
		assertFalse(ApiSquare.saveSquare(null, null, "公园的花开了", upload.detailinfo.getString("imgUrl")).hasError);
		StandInApp.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		mHome = SquareTest.openSquare(app).get();
	}

	@After
	public void tearDown() {
		System.clearProperty("stubs.share.outcome");
	}

	/** Installs a client app (com.tencent.mm is WeChat, com.tencent.mobileqq QQ). */
	public static void install(String packageName) {
		// Registers a minimal PackageInfo with the shadow package manager, with the package name
		// set on both the info and its ApplicationInfo.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(AppTestSupport.app().getPackageManager()).installPackage(info);
	}

	/** Taps the post's share button and returns the sheet it opens. */
	private ShareActivity openSheet() {
		// The post made in setUp is the feed's first child.
		DataListView feed = SquareTest.feed(mHome, 1);
		feed.getChildAt(0).findViewById(R.id.item_btn_share).performClick();
		return opened(app);
	}

	/** The share sheet a tap on some share button started, once it shows its targets. */
	public static ShareActivity opened(AppTestSupport app) {
		ShareActivity sheet = app.openStarted(ShareActivity.class);
		DataGridView grid = (DataGridView) sheet.findViewById(R.id.share_dialog_gridview);
		// Four targets are expected; the sheet is returned only once all four cells are laid out.
		AppTestSupport.waitFor("the share targets", () -> grid.getChildCount() == 4);
		return sheet;
	}

	public static void tap(ShareActivity sheet, String target) {
		DataGridView grid = (DataGridView) sheet.findViewById(R.id.share_dialog_gridview);
		// Compares the label of each laid-out cell and clicks the match with its index as both
		// position and id; throws AssertionError when no cell has that label.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (target.equals(AppTestSupport.text(grid.getChildAt(i), R.id.share_dialog_item_text))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no share target " + target);
	}

	/** Checks the web page WeChat was handed last: scene (friends or Moments), title, text and URL. */
	public static void assertWeChatGot(int scene, String title, String description, String url) {
		// The cast assumes the last request was a SendMessageToWX.Req carrying a WXWebpageObject;
		// anything else fails with ClassCastException.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSentForTests();
		assertEquals(scene, req.scene);
		assertEquals(title, req.message.title);
		assertEquals(description, req.message.description);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	/** Checks the title, text and URL QQ (or QQ zone) was handed last. */
	public static void assertQqGot(String title, String summary, String url) {
		// Reads the last QQ share's bundle under the keys title, summary and targetUrl.
		Bundle params = Tencent.lastSharedForTests();
		assertEquals(title, params.getString("title"));
		assertEquals(summary, params.getString("summary"));
		assertEquals(url, params.getString("targetUrl"));
	}

	@Test
	public void sharesAPostToWeChatFriendsMomentsAndQqZone() {
		install("com.tencent.mm");
		install("com.tencent.mobileqq");

		ShareActivity sheet = openSheet();
		assertEquals("班级圈", AppTestSupport.text(((DataGridView) sheet.findViewById(R.id.share_dialog_gridview)).getChildAt(0), R.id.share_dialog_item_text));
		tap(sheet, "微信好友");
		// the post's photo is fetched for the thumbnail, then WeChat takes the page
		AppTestSupport.waitFor("the hand-over to WeChat", sheet::isFinishing);
		// No tip follows a WeChat hand-over, while QQ zone reports its own completion tip below.
		assertEquals(null, ShownTips.last());

		sheet = openSheet();
		tap(sheet, "微信朋友圈");
		AppTestSupport.waitFor("the hand-over to WeChat Moments", sheet::isFinishing);
		assertEquals(null, ShownTips.last());

		sheet = openSheet();
		tap(sheet, "QQ空间");
		AppTestSupport.waitFor("QQ's answer", sheet::isFinishing);
		assertEquals("分享完成", ShownTips.last());
	}

	@Test
	public void aMissingClientOrNetworkIsToldAndAFailedQqShareToo() {
		ShareActivity sheet = openSheet();
		tap(sheet, "微信好友");
		// With neither client installed, the refusal tip shows and the sheet finishes at once, so
		// no wait is needed.
		assertEquals("您还没有安装微信", ShownTips.last());
		assertTrue(sheet.isFinishing());
		sheet = openSheet();
		tap(sheet, "QQ空间");
		assertEquals("您还没有安装QQ", ShownTips.last());

		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		// Switches the share outcome to an error, which the sheet reports as a failed share.
		System.setProperty("stubs.share.outcome", "error");
		sheet = openSheet();
		tap(sheet, "QQ空间");
		AppTestSupport.waitFor("QQ's answer", sheet::isFinishing);
		assertEquals("分享失败", ShownTips.last());

		ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network as the active network makes the sheet refuse to share, with
		// a tip.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		sheet = openSheet();
		tap(sheet, "微信朋友圈");
		assertEquals("网络不可用，无法分享", ShownTips.last());
	}

	@Test
	public void withoutShareSettingsTheSheetDoesNotOpen() {
		// With no share settings, the button shows a dialog and starts no activity.
		ShareActivity.setShareSettings(null);
		SquareTest.feed(mHome, 1).getChildAt(0).findViewById(R.id.item_btn_share).performClick();
		assertEquals("分享功能暂不可用！", app.answerDialog());
		assertEquals(null, shadowOf(AppTestSupport.app()).getNextStartedActivity());
	}
}
