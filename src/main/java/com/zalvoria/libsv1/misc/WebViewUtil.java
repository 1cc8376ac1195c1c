/*
 * Holds one WebView and forwards each call to it or to its WebSettings, returning the same wrapper
 * so calls chain; it keeps nothing besides the view.
 */
package com.zalvoria.libsv1.misc;

import android.webkit.WebView;

/**
 * WebView工具：WebViewUtil.width(webView)包装一个WebView，其设置方法返回自身以便连续调用
 */
public class WebViewUtil
{
	private final WebView	mWebView;

	private WebViewUtil(WebView webView)
	{
		mWebView = webView;
	}

	public static WebViewUtil width(WebView webView)
	{
		return new WebViewUtil(webView);
	}

	/** 移除系统注入的searchBoxJavaBridge_接口 */
	public WebViewUtil removeSearchBox()
	{
		return removeJsInterface("searchBoxJavaBridge_");
	}

	public WebViewUtil removeJsInterface(String name)
	{
		mWebView.removeJavascriptInterface(name);
		return this;
	}

	@SuppressWarnings("deprecation")
	public WebViewUtil setSavePassword(boolean save)
	{
		mWebView.getSettings().setSavePassword(save);
		return this;
	}

	/**
	 * Only switches JavaScript on; no method here turns it back off.
	 */
	public WebViewUtil enableJavaScript()
	{
		mWebView.getSettings().setJavaScriptEnabled(true);
		return this;
	}
}
