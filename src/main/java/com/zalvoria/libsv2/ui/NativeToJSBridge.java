/*
 * Lets native code call named JavaScript functions in a WebViewEx page, and offers static entry
 * points that take a DataItem. callJavaScriptFunc stores the function name under "func" in the
 * JSON parameter and passes it to the WebViewEx. Once the view calls afterCommand, a script is
 * posted that calls prompt with a "kwb:" tag and the view's sequence number, evaluates the reply
 * into an object and calls window[result.func] with it. webview_fetch_user_info finds the bridge
 * stored in ObjectSessionStore and answers the page's callback with the current user id, while
 * webview_exit_and_runcmd finishes the current activity and dispatches a native URI.
 */
package com.zalvoria.libsv2.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppUrlScheme;
import com.zalvoria.libsv1.data.ObjectSessionStore;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.setting.URLCallBack;
import com.zalvoria.libsv2.ui.contentshare.webex.WebViewEx;
import com.zalvoria.libsv2.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeToJSBridge {
    private WebViewEx mWebViewEx = null;

    public NativeToJSBridge(WebViewEx webView) {
        mWebViewEx = webView;
    }

    /**
     * A null title counts as empty, and whitespace-only titles are ignored after trimming.
     */
    public void SetPageTitle(String webTitle) {
        if(webTitle == null)
            webTitle = "";
        webTitle = webTitle.trim();
        if (!TextUtils.isEmpty(webTitle)) {
            try {
                // The cast runs before the instanceof test, so another context type throws
                // ClassCastException, which the empty catch absorbs.
                ShowWebPageActivity activity = (ShowWebPageActivity) mWebViewEx.getContext();
                if (activity instanceof ShowWebPageActivity) {
                    activity.setTitleByWebExtern(webTitle);
                }
            } catch (Throwable t) {
            }
        }
    }

    public void callJavaScriptFunc(String funcName, JSONObject param) {
        try {
            // Mutates the caller's object and overwrites any existing "func" key; only
            // JSONException is caught.
            param.put("func", funcName);
            commitToJSCommand(param);
        } catch (JSONException e) {
        }
    }

    /** 以prompt 形式向web 页面发送命令指令 **/
    private void commitToJSCommand(JSONObject jsonObject) {
        mWebViewEx.commitToJSCommand(jsonObject, new WebViewEx.JsCommandCallback() {
            @Override
            public void afterCommand() {
                StringBuffer execJS = new StringBuffer();
                // 根据window.prompt 中能获取到的msg 得到后面prompt 获取的控制指令
                // msg 取自H5 端window.prompt 方法的
                execJS.append("var cmd = prompt('kwb:" + mWebViewEx.getSequence() + "');");
                execJS.append("try{");
                execJS.append("var result;");
                execJS.append("if(cmd && cmd.length > 0){");
                // 通过 eval 对接收到的指令对象 重新恢复为task 对象
                execJS.append("eval('result=' + cmd + ';');");
                // 类似 window.go_detail(related_task);
                execJS.append("window[result.func](result);");
                execJS.append("}");
                // Any script error, including a missing function, is swallowed in the page.
                execJS.append("} catch(e){");
                execJS.append("}");
                executeJavaScriptString(execJS.toString());
            }
        });
    }

    private void executeJavaScriptString(final String execJS) {
        // post queues the call on the view's UI thread instead of running it inside the callback.
        mWebViewEx.post(new Runnable() {
            @Override
            public void run() {
                mWebViewEx.executeJavaScriptString(execJS);
            }
        });
    }

    private static DataResult getUserInfoFromExtern(DataItem param) {
        DataResult result = null;
        {
            final String userid = param.getString("accountid");
            final String key = param.getString("key");
            final String username = param.getString("username");
            // Returns null unless all three fields are non-empty; when they are, the whole param
            // is appended to the result's detail info.
            if (userid.length() > 0 && key.length() > 0 && username.length() > 0) {
                result = new DataResult();
                result.detailinfo.append(param);
            }
        }
        return result;
    }

    public static boolean webview_fetch_user_info(DataItem dataItem) {
        boolean result = false;
        // The bridge is found by the key held in the item's "externCallObj" field; true is
        // returned only when a bridge is found and a callback name is present.
        NativeToJSBridge externCallObj = (NativeToJSBridge) ObjectSessionStore.popObject(dataItem.getString("externCallObj"));
        if (externCallObj != null && externCallObj instanceof NativeToJSBridge) {
            String callback = dataItem.getString("callback");
            if (TextUtils.isEmpty(callback) == false) {
                JSONObject obj = new JSONObject();
                try {
                    // The page's callback receives {"accountid": id, "func": callback}.
                    obj.put("accountid", UserInfo.getUserId());
                    externCallObj.callJavaScriptFunc(callback, obj);
                    result = true;
                } catch (JSONException e) {
                }
            }
        }
        return result;
    }

    public static boolean webview_exit_and_runcmd(DataItem dataItem) {
        boolean result = false;
        String cmd = dataItem.getString("cmd");
        if (TextUtils.isEmpty(cmd) == false) {
            Activity activity = AppActivities.getCurrentActivity();
            // The current activity is finished before the command is handled, and the result is
            // true for any non-empty cmd, even one that is not a native URI.
            activity.finish();
            if (AppUrlScheme.isAppNativeURI(cmd)) {
                AppUrlScheme.parserAppNativeURI(URLCallBack.class, cmd);
            }
            result = true;
        }
        return result;
    }
}
