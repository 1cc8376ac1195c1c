/*
 * Lets a developer edit the debug HTTP proxy host, port and enable switch. loadDevSettings copies
 * the stored values from AppUtil into fields that prefill the inputs. The checkbox updates
 * mEnabled as it toggles. backToParentActivity, wired to the title bar's back button, writes the
 * host, port and flag back to AppUtil and then finishes.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.device.OsUtil;
import com.zalvoria.libsv1.misc.StrUtil;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;

import org.apache.http.HttpHost;

public class MineDevSettingsActivity extends KwbBaseActivity {
	
	private EditText mProxyHost;
	private EditText mProxyPort;
	
	private String mHost;
	private int mPort;
	private boolean mEnabled;
	
	public static void showDevActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MineDevSettingsActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * With no stored proxy, the host becomes empty and the port 0, so both inputs show blank.
	 * mHost must not be null, because setupViews calls mHost.length().
	 */
	private void loadDevSettings() {
		HttpHost proxy = AppUtil.getDebugProxyHttpHost();
		if(proxy != null) {
			mHost = proxy.getHostName();
			mPort = proxy.getPort();
		}else {
			mHost = "";
			mPort = 0;
		}
		mEnabled = AppUtil.getDebugProxyEnable();
	}
	
	protected void onInitParams(Bundle extra){}
	
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mine_dev_settings_activity);
		
		loadDevSettings();
		
		TopTitleView topView = (TopTitleView)findViewById(R.id.top_title_view);
		topView.setTitle("调试代理设置");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToParentActivity();
			}
		});
		
		mProxyHost = (EditText)findViewById(R.id.http_host);
		CommonTextWatcher.bind(mProxyHost, R.id.http_host_clean);
		mProxyHost.setText(mHost);
		// Puts the cursor after the prefilled host; for a 9-character host, the selection index is
		// 9.
		mProxyHost.setSelection(mHost.length());
		
		mProxyPort = (EditText)findViewById(R.id.http_port);
		// A port of 0 or less is shown as an empty field, not "0".
		mProxyPort.setText(mPort > 0 ? String.valueOf(mPort) : "");
		CommonTextWatcher.bind(mProxyPort, R.id.http_port_clean);
		
		CheckBox checkBox = (CheckBox)findViewById(R.id.http_proxy_enable);
		// The checkbox reads the stored flag again instead of using mEnabled, and both come from
		// the same getter, so they start out equal.
		checkBox.setChecked(AppUtil.getDebugProxyEnable());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				mEnabled = isChecked;
			}
		});
	}
	
	protected void backToParentActivity() {
		String host = mProxyHost.getText().toString().trim();
		String port = mProxyPort.getText().toString().trim();
		
		// The soft keyboard is hidden before the values are saved and the screen finishes.
		OsUtil.hideSoftInput(this);
		
		// The trimmed text is saved as typed, with no check here that the host is non-empty or the
		// port numeric, and StrUtil.toInt converts the port text.
		AppUtil.setDebugProxyHttpHost(host, StrUtil.toInt(port));
		AppUtil.setDebugProxyEnable(mEnabled);
		
		finish();
	}
}
