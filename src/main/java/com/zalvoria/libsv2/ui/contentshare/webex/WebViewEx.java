/*
 * WebView subclass that installs its own WebViewClient and WebChromeClient and forwards events to
 * the clients the caller sets; the overridden setters only store them. Scripts queued by
 * executeJavaScriptString run one per 100 ms tick of a Timer, posted to the UI thread. JS prompt
 * calls are intercepted: "kwb:N" returns the command stored under sequence N by commitToJSCommand.
 * "kwbinterface::a:b" removes the named JS interfaces, which removeAllInterface collects at each
 * page start. Navigation allows app-native URIs only on trusted pages, opens mailto/tel/geo in
 * other apps and loads http(s) in place; destroy stops the timer.
 */
package com.zalvoria.libsv2.ui.contentshare.webex;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUrlScheme;
import com.zalvoria.libsv1.device.OsUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.WebViewUtil;
import com.zalvoria.libsv1.net.http.DataHttpUri;
import com.zalvoria.libsv2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 容器内嵌WebView
 *
 */
public class WebViewEx extends WebView {
	public static final String PROMPT_DOMAIN = "kwb:";// 序号指令前缀
	public static final String PROMPT_INTERFACE = "kwbinterface:";// 删除JS提供对象方法的前缀

	protected WebChromeClient mWebChromeClient = null;
	protected WebViewClient mWebViewClient = null;

	private Context mContext;
	/**
	 * Next number for commitToJSCommand; it only grows, so numbers start at 0 and are never
	 * reused.
	 */
	private int mSequence = 0;//下标
	/**
	 * Commands waiting to be fetched by number through a "kwb:N" prompt; each is removed once
	 * fetched.
	 */
	private SparseArray<String> mOperSequence = new SparseArray<String>();//存储要执行的JS方法对象


	public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		init();
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}

	public WebViewEx(Context context) {
		super(context);
		mContext=context;
		init();
	}
 
	/**
	 *
	 * 获取URL命令前缀
	 *
	 * @return
	 */
	public String getUrlSchmePrefix() {
		return "./kwbapp:";
	}

	/**
	 * Shared by callers and the timer thread, so every access locks on the list itself.
	 */
	private final List<String> mJavaScriptCommands = new ArrayList<String>();//存储要执行的JS方法
	private final Timer mJsCallTimer = new Timer();
	/**
	 * 执行JS
	 * @param jsScript
	 */
	public void executeJavaScriptString(String jsScript) {
		if (TextUtils.isEmpty(jsScript)) {
			return;
		}
		synchronized (mJavaScriptCommands) {
			// Only a repeat of the most recently queued script is dropped. With queue [A], adding
			// A is ignored, but adding B and then A queues both.
			if(mJavaScriptCommands.size() > 0 // 避免重复执行相同的脚本
					&& jsScript.equals(mJavaScriptCommands.get(mJavaScriptCommands.size() - 1))) {
				return;
			}
			mJavaScriptCommands.add(jsScript);// 加入执行脚本队列
		}
	}

	private void init() {
		// In the layout editor preview no settings, clients or timer are set up.
		if (!isInEditMode()) {
			setWebView();

			setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

			clearHistory();

			// super is used because this class's own setters only record the caller's clients
			// instead of installing them.
			super.setWebChromeClient(new WebChromeClientEx());
			super.setWebViewClient(new WebViewClientEx());

			WebViewUtil.width(this).removeSearchBox();

			// Posting starts the timer from the UI thread's message queue after construction
			// finishes.
			this.post(new Runnable() {// 启用执行脚本队列
				@Override
				public void run() {
					startJsTimer();
				}
			});
			
			WebviewProxyUtil.syncDebugProxySettings();
		}
	}

	/**
	 * 启用执行脚本队列
	 */
	@SuppressLint({ "NewApi", "NewApi" }) 
	private void startJsTimer() {
		// 100 ms initial delay and period with one script per tick, so five queued scripts take
		// about half a second to run.
		mJsCallTimer.schedule(new TimerTask() {//加入后台事件队列

			@Override
			public void run() {
				synchronized (mJavaScriptCommands) {
					if (mJavaScriptCommands.size() < 1) {
						return;
					}

					final String jsCmd = mJavaScriptCommands.get(0);
					// Removing before posting makes each script run exactly once.
					mJavaScriptCommands.remove(0);//这里如果不进行移除，执行那段js代码就是无限执行，不能停歇
					WebViewEx.this.post(new Runnable() {

						@Override
						public void run() {
							// evaluateJavascript is used on Android 4.4 and later; if it throws,
							// or on older versions, the script runs through a javascript: URL
							// instead.
							if(OsUtil.isKitKatPlus()) {
								try{
									evaluateJavascript(jsCmd, null);// Android >= 4.4
								} catch(Throwable e) {
									loadUrl("javascript: " + jsCmd);
								}
							} else {
								loadUrl("javascript: " + jsCmd);
							}
						}
					});
				}
			}
		}, 100, 100);//100毫秒
	}

	@Override
	public void destroy() {
		// Cancelling first stops the timer from posting scripts to a destroyed view.
		mJsCallTimer.cancel();
		super.destroy();
	}

	/**
	 * 配置WebView
	 */
	private void setWebView() {
		WebSettings webviewSettings = getSettings();
		webviewSettings.setSaveFormData(false);// 不保存表单数据
		WebViewUtil.width(this)
			.setSavePassword(false)
			.enableJavaScript();
	}
 
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Stored, not installed; WebChromeClientEx forwards to it.
		mWebChromeClient = client;
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		mWebViewClient = client;
	}

	public SparseArray<String> getOperSequence() {
		return mOperSequence;
	}
	public int getSequence() {
		return mSequence;
	}
	/**
	 * 取出并移除指定序号的指令
	 * @param seq
	 * @return
	 */
	public String getPrescribedString(int seq) {
		// One-shot: a second fetch of the same number returns null because the entry is removed.
		String promptPrescribed = mOperSequence.get(seq);
		mOperSequence.remove(seq);
		return promptPrescribed;
	}

	/**
	 * 将JS方法体设置为对象mOperSequence的值
	 */
	public void commitToJSCommand(JSONObject command) {
		commitToJSCommand(command, null);
	}
	public void commitToJSCommand(JSONObject command, final JsCommandCallback callback){
		// The callback runs before the increment, so inside afterCommand getSequence() still
		// equals this command's number. The first command is stored at 0, getSequence() is 0 in
		// the callback and 1 afterwards.
		mOperSequence.put(mSequence, command.toString());
		if(callback != null) {
			callback.afterCommand();
		}
		++mSequence;
	}


	/**
	 * 处理脚本解析
	 * @param view
	 * @param message
	 * @param result
	 * @return
	 */
	private boolean handleJsInterface(WebView view, String message, JsPromptResult result) {
		if(TextUtils.isEmpty(message)) {
			return false;
		}

		// 脚本传回的对象列表以":"开头
		String interfacePrefix = PROMPT_INTERFACE + ":";
		// The prefix is "kwbinterface::". For the message "kwbinterface::a:b", interfaceName is
		// "a:b" and the interfaces a and b are removed.
		if(message.startsWith(interfacePrefix)) {
			int spos = message.indexOf(interfacePrefix);
			String interfaceName = message.substring(spos + interfacePrefix.length());
			String[] inface = interfaceName.split(":");
			if(inface.length > 0) {	
				for (String object : inface) {
					WebViewUtil.width(view).removeJsInterface(object);
				}
				result.confirm("");
				result.cancel();
				return true;
			}
			result.cancel();
			return false;
		}
		
		// Matches only "kwb:" followed by digits and nothing else. "kwb:12" returns the command
		// stored under 12; "kwb:x" falls through.
		Pattern pattern = Pattern.compile("^" + PROMPT_DOMAIN + "(\\d+)$");
		Matcher matcher = pattern.matcher(message);
		if(matcher.find()) {
			try {
				int spcode = Integer.parseInt(matcher.group(1));
				String strOper = getPrescribedString(spcode);
				result.confirm(strOper);
				result.cancel();
				return true;
			} catch(Throwable t) {

			}
			result.cancel();
			return false;
		}

		// Any other message is left to the caller's chrome client.
		return false;
	}
	
	/**
	 * 移除JS提供对象方法，提高安全性
	 */
	private void removeAllInterface() {
		String operate = "";
		String jspPrefix = "var objpre='" + PROMPT_INTERFACE + "';";
		jspPrefix += "var objstr='';";
		operate = jspPrefix;
		operate += "for(var obj in window){";
			operate += "try{";
				// Only objects that answer getClass() are collected, each name prefixed with ':'.
				// For window objects a and b, objstr becomes ":a:b".
				operate += "window[obj].getClass();";
				operate += "objstr+=':'+obj;";
			operate += "}catch(e){}";
		operate += "};";
		operate += "if(objstr.length > 1){";
			// The prompt comes back through onJsPrompt to handleJsInterface, which removes the
			// listed names.
			operate += "prompt(objpre+objstr);";// 将需要移除的接口方法通过prompt返回到界面中。
		operate += "}";
		executeJavaScriptString(operate);
	}
	private class WebViewClientEx extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// The cleanup script is only queued here and runs on a later timer tick.
			removeAllInterface();//开始载入网页，移除JS提供对象方法
			
			if (mWebViewClient != null) {
				mWebViewClient.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mWebViewClient != null) {
				mWebViewClient.onPageFinished(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			// 应用内部URI只允许在可信页面中执行
			if (AppUrlScheme.isAppNativeURI(url)) {
				String currentURL = view.getUrl();
				if (!DataHttpUri.isTrustedUrl(currentURL)) {
					// 检查webview当前URL是否是平台URL，如果不是则拒绝执行该操作。
					Tips.showAlert(AppMain.getApp().getString(R.string.common_text_untrusted_operating));
					return true;
				}
			} else if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("geo:")) {// 如果是邮件或者是地图
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					// If no app can handle the link, the error is ignored and the load is still
					// consumed.
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				// Other web pages load inside this view, and the caller's client is not consulted.
				view.loadUrl(url);//打开其他网页有刷新行为，跳转链接
				return true;
			}

			// Remaining URLs go to the caller's client first, then to the default handling.
			if (mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(view, url)) {
				result = true;
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (mWebViewClient != null) {
				mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	public class WebChromeClientEx extends WebChromeClient {

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			if (mWebChromeClient != null) {
				mWebChromeClient.onProgressChanged(view, newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				JsPromptResult result) {
			// Interception applies only to WebViewEx instances; for other views only the default
			// handling runs.
			if (view instanceof WebViewEx) {
				if (handleJsInterface(view, message, result)) {
					return true;
				} else if (mWebChromeClient != null && mWebChromeClient.onJsPrompt(view, url, message, defaultValue, result)) {
					return true;
				}
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			if (mWebChromeClient != null) {
				mWebChromeClient.onReceivedTitle(view, title);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// If the caller's client does not handle the alert, a dialog is shown that confirms
			// the JS alert when its button is pressed. True is always returned, so the WebView's
			// own dialog never appears.
			if (mWebChromeClient == null || !mWebChromeClient.onJsAlert(view, url, message, result)) {
				Tips.showAlert(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
			}
			return true;
		}
	}
	
	public interface JsCommandCallback {
		void afterCommand();
	}

}
