/*
 * Hosts a web page inside the app. showWebPage passes the title and URL as extras, onInitParams
 * reads them with empty defaults, and setupViews wires a progress bar, the title bar and a link
 * hook before loading. Links with the app-native scheme are not loaded; they go to AppUrlScheme
 * with URLCallBack as the command table and this activity's bridge attached, so the command can
 * answer the page. systemShowWebPage instead hands the URL to whatever app handles a VIEW intent.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalvoria.libsv1.app.AppUrlScheme;
import com.zalvoria.libsv1.data.ObjectSessionStore;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.setting.URLCallBack;
import com.zalvoria.libsv2.ui.NativeToJSBridge;
import com.zalvoria.libsv2.ui.contentshare.webex.WebViewEx;

/**
 * Shows a web page in the app; the page may set the title and run the app's native commands.
 */
public class ShowWebPageActivity extends KwbBaseActivity {

	private String				mTitle;
	private String				mUrl;
	private WebViewEx			mWebView;
	private ProgressBar			mProgress;
	private NativeToJSBridge	mBridge;

	public static void showWebPage(Activity activity, String title, String url) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.setClass(activity, ShowWebPageActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Opens the page in the system browser.
	 */
	public static void systemShowWebPage(Activity activity, String url) {
		// A null or empty URL does nothing, so no intent is started without data.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// When no app can open the URL, the user sees a tip instead of a crash.
			Tips.showTips("没有可以打开网页的应用");
		}
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		// Missing extras become empty strings, and an empty title lets the page's own title take
		// over later.
		mTitle = bundle.getString("title", "");
		mUrl = bundle.getString("url", "");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.show_web_page_activity);
		mTopTitleView.setTitle(mTitle);
		mProgress = (ProgressBar) findViewById(R.id.web_progress);
		mWebView = (WebViewEx) findViewById(R.id.web_view);
		// The bridge exists before any page loads, so withBridge always has one to pass on.
		mBridge = new NativeToJSBridge(mWebView);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress.setProgress(newProgress);
				// The bar hides at 100, the value WebChromeClient reports when loading is done.
				mProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A title given by the caller stays.
				if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
					mTopTitleView.setTitle(title);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WebViewEx lets through only native commands from trusted pages.
				if (AppUrlScheme.isAppNativeURI(url)) {
					AppUrlScheme.parserAppNativeURI(URLCallBack.class, withBridge(url));
					return true;
				}
				// Returning false lets the WebView load ordinary links itself.
				return false;
			}
		});
		// Loading comes last, so both clients are already in place for the first page's progress,
		// title and links.
		mWebView.loadUrl(mUrl);
	}

	/**
	 * Commands that answer the page find this page's bridge under "externCallObj".
	 */
	private String withBridge(String url) {
		// Appends the bridge's session key as one more query value, with "&" when the URL already
		// has a query and "?" when not. For example, "kwbapp:cmd" becomes
		// "kwbapp:cmd?externCallObj=<key>" and "kwbapp:cmd?a=1" becomes
		// "kwbapp:cmd?a=1&externCallObj=<key>". Each command passes the bridge to
		// ObjectSessionStore.insertObject again.
		return url + (url.contains("?") ? "&" : "?") + "externCallObj=" + ObjectSessionStore.insertObject(mBridge);
	}

	/**
	 * The page's own title, set through the bridge.
	 */
	public void setTitleByWebExtern(String title) {
		mTopTitleView.setTitle(title);
	}

	@Override
	protected void onDestroy() {
		// The check covers a close that happens before setupViews has assigned the view.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
