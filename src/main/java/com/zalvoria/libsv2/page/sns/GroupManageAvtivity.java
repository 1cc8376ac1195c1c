/*
 * Hosts a GroupManageView for one group, passing it the group id, name and contact flag taken from
 * the launch extras. When the view reports that it is done, the activity returns to its parent,
 * and each resume is forwarded to the view so it can refresh.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class GroupManageAvtivity extends KwbBaseActivity {

    private String mGroupId;
    private String mGroupName;
    private boolean mIsContact;

    private GroupManageView mGroupManageView;

    public static void showGroupManageAvtivity(Activity activity, String groupId, String groupName, boolean isContact) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        bundle.putBoolean("isContact", isContact);
        intent.putExtras(bundle);
        intent.setClass(activity, GroupManageAvtivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {
        mGroupId = extras.getString("groupId");
        mGroupName = extras.getString("groupName");
        // A missing isContact extra reads as false.
        mIsContact = extras.getBoolean("isContact");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.group_manage_activity);
        mGroupManageView = findViewById(R.id.group_manage_view);
        mGroupManageView.showGroupManageActivity(mGroupId, mGroupName, mIsContact);
        mGroupManageView.setOnClickDoneListener(new GroupManageView.OnClickDoneListener() {

            @Override
            public void doneFinish() {
                backToParentActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view is assigned only in setupViews, so the check keeps a resume without that view
        // from calling through null.
        if(mGroupManageView != null) {
            mGroupManageView.onResume();
        }
    }

}
