/*
 * Lets the user edit an existing child's nickname and head image, and opens the pages for the
 * child's basic info, school and agency lists. showModifyChild puts the child id and a DataItem of
 * its details into the launch Intent. onInitParams reads them back into mChildId and mChildInfo,
 * and setupViews fills the views from mChildInfo. Nickname and head image changes go to
 * ApiChildren.updateChildrenInfo through ProgressTipsTask subclasses, which flag
 * ChildrenHomeActivity for a refresh on success. The PhotoPicker state is saved and restored with
 * the instance state, so a pick can finish after the activity is recreated.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiChildren;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.FormPopupWindow;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Implements OnItemClickListener itself, so the three form rows built in buildResult are routed to
 * onItemClick.
 */
public class ChildActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    private DataListView mListview;
    private ImageView mChildHeadImageView;
    private TextView mBabyNickName;
    /**
     * Created empty and filled by onInitParams through append; it is also updated in place when a
     * nickname save succeeds.
     */
    private DataItem mChildInfo = new DataItem();
    private String mChildId;
    /**
     * Built with this activity at field initialisation, configured in setupViews, and fed from
     * onActivityResult and onSaveInstanceState.
     */
    private PhotoPicker mPhotoPicker = new PhotoPicker(this);

    /**
     * The keys "childId" and "childInfo" must match the ones read in onInitParams; info travels as
     * a parcelable extra.
     */
    public static void showModifyChild(Activity activity, String id, DataItem info) {
        Intent intent = new Intent();
        intent.putExtra("childId", id);
        intent.putExtra("childInfo", info);
        intent.setClass(activity, ChildActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // Appends the parcelled details into the existing empty item instead of replacing the
        // field.
        mChildInfo.append((DataItem) bundle.getParcelable("childInfo"));
        // Falls back to an empty string when no id was passed, and that value is then what both
        // update tasks post as "id".
        mChildId = bundle.getString("childId", "");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.modify_child_home_activity);

        // Uses the same picker limits as ChildAddFormActivity: at most 512 by 512, scale 1 by 1,
        // and at least 75 by 75.
        mPhotoPicker.setMaxSize(512, 512);
        mPhotoPicker.setScaleSize(1, 1);
        mPhotoPicker.setMinImageSize(75, 75);
        // Restores a pick that was in progress when the activity was recreated; savedInstanceState
        // is null on a first start.
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("编辑宝宝信息");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildActivity.this.finish();
            }
        });
        //头像
        mChildHeadImageView = (ImageView) findViewById(R.id.baby_headimg);
        // Without a URL, the error placeholder is loaded directly. Otherwise the remote image is
        // resized to the head picture size converted from dp to pixels and center-cropped, with
        // the placeholder shown while loading and the error drawable shown on failure.
        if (TextUtils.isEmpty(mChildInfo.getString("headImgUrl"))) {
            Picasso.with(this).load(R.drawable.common_image_circle_placeholder_error).into(mChildHeadImageView);
        } else {
            Picasso.with(this).load(mChildInfo.getString("headImgUrl"))
                    .resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
                    .centerCrop()
                    .placeholder(R.drawable.common_image_circle_placeholder)
                    .error(R.drawable.common_image_circle_placeholder_error).into(mChildHeadImageView);
        }
        mChildHeadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mPhotoPicker.showPickerChoice();
            }
        });
        //昵称
        mBabyNickName = (TextView) findViewById(R.id.baby_nickname);
        // Shows the name from the passed details; it changes only after a successful
        // UpdateChildNameTask.
        mBabyNickName.setText(mChildInfo.getString("nickName"));
        View.OnClickListener viewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is created on each click, prefilled with the current nickname from
                // mChildInfo; it stays open until the save succeeds or the user cancels.
                final FormPopupWindow popup = new FormPopupWindow();
                popup.inputText(mChildInfo.getString("nickName"))
                        .inputHintText("请输入宝宝昵称")
                        .title("修改宝宝昵称")
                        .ok("确定")
                        .cancel("取消")
                        .onOK(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String nickName = popup.inputText();
                                // Only an empty string is rejected; a name made of spaces passes
                                // this check and is sent as typed.
                                if (nickName.length() < 1) {
                                    Tips.showAlert("昵称不允许为空！");
                                } else {
                                    // The popup is handed to the task, which reads its text again
                                    // for the request and closes it on success.
                                    new UpdateChildNameTask(popup).execute();
                                }
                            }
                        })
                        .onCancel(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popup.dismiss();
                            }
                        }).showInView(findViewById(R.id.layout));
            }
        };
        //昵称
        findViewById(R.id.mobidy_baby_nickname).setOnClickListener(viewClickListener);
        mListview = (DataListView) findViewById(R.id.modify_children_listview);
        mListview.setDataCellSelector(new FormCellSelector());
        // Color 0 is fully transparent, so pressed rows draw no highlight.
        mListview.setSelector(new ColorDrawable(0));
        mListview.setOnItemClickListener(this);
        mListview.setupData(buildResult());

    }

    /**
     * The row order here sets the list positions (basic info, school, provider), each with an
     * arrow and titled by a string resource that onItemClick compares against.
     */
    private DataResult buildResult() {
        DataResult deviceResult = new DataResult();
        FormItemUtil.build().title(R.string.baby_basicinfo).hasArrow(true).into(deviceResult);
        FormItemUtil.build().title(R.string.baby_school).hasArrow(true).into(deviceResult);
        FormItemUtil.build().title(R.string.baby_provider).hasArrow(true).into(deviceResult);
        return deviceResult;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super so the picker state goes into the same bundle that setupViews later
        // passes to onRestoreInstanceState.
        mPhotoPicker.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that belong to the picker are handled; a null path from it means there is
        // nothing to show or upload.
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null) {
                // Uses the same byte-reading call and arguments as ChildAddFormActivity; a null
                // result skips both the preview and the upload.
                byte[] tmpImageBytes = BitmapUtil.getBitmapBytesForPath(picturePath, -1, -1, 1024 * 1024 * 2, -1);
                if (tmpImageBytes != null) {
                    // The local file is shown right away, before the upload result is known.
                    Picasso.with(this).load(new File(picturePath))
                            .resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
                            .centerCrop().error(R.drawable.common_image_circle_placeholder_error).into(mChildHeadImageView);
                    new UpdateChildHeadImageTask(tmpImageBytes).execute();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListview) {
            // Compares the row's ID with the same string resources used as titles in buildResult,
            // so an added or renamed row needs a matching branch here.
            int itemID = FormItemUtil.with(mListview.getDataItem(position)).ID();
            if (itemID == R.string.baby_basicinfo) {
                // Basic info gets its id from mChildInfo, while the school and agency lists get
                // mChildId from the intent.
                ChildBasicInfoFormActivity.showEditForm(ChildActivity.this, mChildInfo.getString("id"), mChildInfo);
            } else if (itemID == R.string.baby_school) {
                ChildListActivity.showSchoolList(ChildActivity.this, mChildId);
            } else if (itemID == R.string.baby_provider) {
                ChildListActivity.showAgencyList(ChildActivity.this, mChildId);
            }
        }
    }

    /**
     * Posts only the id and the new nickname, with no image bytes.
     */
    public class UpdateChildNameTask extends ProgressTipsTask {
        FormPopupWindow mFormPopupWindow;

        public UpdateChildNameTask(FormPopupWindow name) {
            mFormPopupWindow = name;
        }

        @Override
        protected DataResult doInBackground(String... param) {
            DataItem postItem = new DataItem();
            postItem.setString("id", mChildId);
            // Reads the popup text when the request is built, rather than using a value captured
            // in the OK handler.
            postItem.setString("nickName", mFormPopupWindow.inputText());
            return ApiChildren.updateChildrenInfo(postItem, null);
        }

        @Override
        protected void onTaskFinished(DataResult dataResult) {
            // The server message is shown on both success and failure; on failure the popup stays
            // open with the typed text so the user can try again.
            Tips.showTips(dataResult.message);
            if (!dataResult.hasError) {
                ChildrenHomeActivity.setListDataNeedRefresh();
                // Keeps mChildInfo in step so the next popup opens with the saved name.
                mChildInfo.setString("nickName", mFormPopupWindow.inputText());
                mBabyNickName.setText(mFormPopupWindow.inputText());
                mFormPopupWindow.dismiss();
            }
        }
    }

    /**
     * Posts the id together with the picked image bytes and no nickname field.
     */
    public class UpdateChildHeadImageTask extends ProgressTipsTask {
        byte[] mImageBytes;

        public UpdateChildHeadImageTask(byte[] mImageBytes) {
            this.mImageBytes = mImageBytes;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            DataItem postItem = new DataItem();
            postItem.setString("id", mChildId);
            return ApiChildren.updateChildrenInfo(postItem, mImageBytes);
        }

        @Override
        protected void onTaskFinished(DataResult dataResult) {
            // The message is shown either way; only a success flags ChildrenHomeActivity for a
            // refresh.
            Tips.showTips(dataResult.message);
            if (!dataResult.hasError) {
                ChildrenHomeActivity.setListDataNeedRefresh();
            }
        }
    }
}
