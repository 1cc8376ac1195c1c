/*
 * Hosts a SendMultiPhotoView that sends several photos to one group, taking the group id and name
 * from the launch extras. The view does the actual work: the activity forwards saved-state and
 * activity-result callbacks to it and goes back to its parent when the view reports it is done.
 * Launch it through showSendMultiPhotoActivity, whose bundle keys match the ones onInitParams
 * reads.
 */
package com.zalvoria.app_student.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.SendMultiPhotoView;

public class SendMultiPhotoActivity extends KwbBaseActivity{

    private SendMultiPhotoView mSendMutilPhotoView;
    private String mGroupId;
    private String mSendObjectName;
    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mGroupId = bundle.getString("groupId");
        mSendObjectName = bundle.getString("groupName");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.send_multi_photos_activity);
        mSendMutilPhotoView = (SendMultiPhotoView) this.findViewById(R.id.send_multi_photo_view);
        // Passing savedInstanceState here pairs with the onSaveInstanceState forwarding below, so
        // the view can restore its own state when the activity is recreated.
        mSendMutilPhotoView.showSendMultiPhotoView(savedInstanceState, mGroupId, mSendObjectName);
        mSendMutilPhotoView.setOnClickDoneListener(new SendMultiPhotoView.OnClickDoneListener() {
            @Override
            public void finishDone() {
                backToParentActivity();
            }

            @Override
            public void quickSendMessageChooseObject(String content, String imgUrl) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null check covers a callback that arrives before setupViews has assigned the view.
        if (mSendMutilPhotoView != null) {
            mSendMutilPhotoView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens the view opened come back to the activity first, so they are passed
        // on here for the view to handle.
        if (mSendMutilPhotoView != null) {
            mSendMutilPhotoView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void showSendMultiPhotoActivity(Activity act, String groupId, String groupName){
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        it.putExtras(bundle);
        it.setClass(act, SendMultiPhotoActivity.class);
        // Started for a result with request code 0, so the calling activity's onActivityResult is
        // called when this screen finishes.
        act.startActivityForResult(it, 0);
    }

}
