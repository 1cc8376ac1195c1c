/*
 * Changes the signed-in user's login password. submitChangePassword checks that the current, new
 * and repeated passwords are filled in and that the last two match, then ModifyPasswordTask sends
 * the old and new values through ApiUser.changePassword. On success the new password is saved with
 * the current username through UserInfo and the screen closes.
 */
package com.zalvoria.libsv2.page.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class ModifyPasswordActivity extends KwbBaseActivity implements View.OnClickListener {

	//跳转页面
	public static void showModifyPassword(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, ModifyPasswordActivity.class);
		activity.startActivity(intent);
	}

	// 视图控件
	private EditText mOriginalPassword = null;
	private EditText mNewPassword = null;
	private EditText mConfirmPassword = null;

	@Override
	protected void onInitParams(Bundle bundle) {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.user_modify_password_activity);
		TopTitleView titleView = (TopTitleView) this.findViewById(R.id.top_title_view);
		titleView.setTitle("修改登录密码");
		// The back button shares this activity's onClick and is matched there by its id.
		titleView.getGoBackButton().setOnClickListener(this);
		//---- 表单区域
		mOriginalPassword = (EditText) this.findViewById(R.id.original_password);
		mNewPassword = (EditText) this.findViewById(R.id.new_password);
		mConfirmPassword = (EditText) this.findViewById(R.id.confirm_password);
		this.findViewById(R.id.submit).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Applied to every click before the id is checked, so both the back and the submit buttons
		// get it.
		ButtonBlockUtil.block300ms(v);
		int viewId = v.getId();
        if (viewId == R.id.base_top_back_button) {
            finish();
        } else if (viewId == R.id.submit) {
            submitChangePassword();
        }
	}

	private void submitChangePassword() {
		// Fields are checked in order and only the first empty one is reported.
		if (!ViewUtil.notEmptyTextView(this.mOriginalPassword)) {
			Tips.showTips("请输入你现在的密码！");
		} else if (!ViewUtil.notEmptyTextView(this.mNewPassword)) {
			Tips.showTips("请输入你的新密码！");
		} else if (!ViewUtil.notEmptyTextView(this.mConfirmPassword)) {
			Tips.showTips("请再次输入你的新密码！");
		} else {
			// All three values are trimmed, so "abc " and "abc" count as matching, and the trimmed
			// text is what gets sent and saved.
			String oldPassword = this.mOriginalPassword.getText().toString().trim();
			String newPassword = this.mNewPassword.getText().toString().trim();
			String confirmPassword = this.mConfirmPassword.getText().toString().trim();
			if (!newPassword.equals(confirmPassword)) {
				Tips.showTips("两次输入的密码不一致！");
			} else {
				new ModifyPasswordTask(oldPassword, newPassword).execute();
			}
		}
	}

    private class ModifyPasswordTask extends ProgressTipsTask {
		/**
		 * The values are captured on the main thread through the constructor, so the background
		 * step never reads the text fields.
		 */
		private String mOldPass;
		private String mNewPass;
		public ModifyPasswordTask(String oldPassword, String newPassword) {
			this.mOldPass = oldPassword;
			this.mNewPass = newPassword;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUser.changePassword(mOldPass, mNewPass);
		}
		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			// 成功, 修改密码
			if (!result.hasError) {
				// Keeps the locally stored credentials in step with the server after the change,
				// before the screen closes.
				UserInfo.saveUserPass(UserInfo.getUsername(), mNewPass);
				finish();
			}
		}
	}
}
