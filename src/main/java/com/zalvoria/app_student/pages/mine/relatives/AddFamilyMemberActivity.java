/*
 * Collects a nickname, a phone number and an on/off toggle, and submits them as a new family
 * member through ApiFamily.addFamily in a background task. setupViews wires the title bar's right
 * button to read both fields and start AddFriendTask. The toggle image flips mIsOpen, and the task
 * reads that flag when its background step runs rather than when it is created. On success the
 * task marks the family list page for reload and offers a popup whose single action opens the
 * share page with the server's detail info. On failure it shows the server message in an alert.
 */
package com.zalvoria.app_student.pages.mine.relatives;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiFamily;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;

/**
 * Desc:添加亲友界面
 **/
public class AddFamilyMemberActivity extends KwbBaseActivity {

    private EditText mNickname;
    private EditText mPhone;
    private ImageView mOpenBg = null;
    /**
     * The toggle state, sent as 1 when true and 0 when false. setOpenStatus runs only after a tap,
     * so until then the icon shown is whatever the layout sets.
     */
    private Boolean mIsOpen = false;

    /**
     * Static entry point that passes no extras, which matches the empty onInitParams.
     */
    public static void showAddFamilyMemberActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AddFamilyMemberActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.setContentView(R.layout.mine_add_family_member_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitle("添加亲友");
        titleView.setRightButtonText("添加");
        titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed and passed on as they are; an empty field is left for
                // the server's reply to report.
                String phone = mPhone.getText().toString().trim();
                String nickName = mNickname.getText().toString().trim();
                new AddFriendTask(phone, nickName).execute();
            }
        });
        mNickname = (EditText) findViewById(R.id.friends_nickname_edittext);
        CommonTextWatcher.bind(mNickname, R.id.friends_nickname_content_clean);
        mPhone = (EditText) findViewById(R.id.friends_phone_edittext);
        CommonTextWatcher.bind(mPhone, R.id.friends_phone_content_clean);
        mOpenBg = (ImageView) findViewById(R.id.item_open);
        mOpenBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip the flag first, then redraw, so the icon follows the new value.
                mIsOpen = !mIsOpen;
                setOpenStatus();
            }
        });
    }

    /**
     * Maps mIsOpen to the open icon when true and the close icon when false.
     */
    private void setOpenStatus() {
        if (mIsOpen){
            mOpenBg.setImageResource(R.drawable.open_icon);
        } else {
            mOpenBg.setImageResource(R.drawable.close_icon);
        }
    }

    /**
     * 添加好友接口task
     */
    private class AddFriendTask extends ProgressTipsTask {
        /**
         * Phone and nickname are captured at click time, while mIsOpen is read later from the
         * outer activity.
         */
        private String mPhoneNum;
        private String mNickName;

        public AddFriendTask(String phone, String nickName) {
            mPhoneNum = phone;
            mNickName = nickName;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Example: after one tap on the toggle mIsOpen is true, so 1 is sent; after a second
            // tap it is false again and 0 is sent.
            int i = mIsOpen ? 1 : 0;
            return ApiFamily.addFamily(mNickName, mPhoneNum, i);
        }

        @Override
        protected void onTaskFinished(final DataResult result) {
            if (!result.hasError) {
                // Sets the static flag that makes MineFamilyHomeActivity reload its list on its
                // next onResume.
                MineFamilyHomeActivity.setPageNeedRefresh();
                DataPopupWindow popup = FormPopupPicker.build();
                popup.addAction("微信邀请");
                popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int position) {
                        // Only one action was added, so position 0 is the invite entry; the detail
                        // info returned by the add call is handed to the share page.
                        if(position == 0) {
                            // 微信邀请
                            ShareActivity.initImageView(AddFamilyMemberActivity.this, false, result.detailinfo);
                        }
                    }
                });
                // The popup is shown against this window's decor view.
                popup.showInView(AddFamilyMemberActivity.this.getWindow().getDecorView());
            } else {
                Tips.showAlert(result.message);
            }
        }
    }
}
