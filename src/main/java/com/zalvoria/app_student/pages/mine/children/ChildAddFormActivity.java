/*
 * Collects a new child's head image, nickname and sex in a form list and creates the child through
 * ApiChildren.createChildren. FormData holds the entered values under the keys bound in
 * initFormSettings, and buildFormViewData turns them into the three list rows; the list is rebuilt
 * whenever a new picture is read. The picked image is kept in two places: its path in the form
 * value "image", which survives instance-state saving, and its bytes in mChildHeadImgByte, which
 * are read again from that path after recreation. On success the basic-info form opens for the
 * returned id and this page closes.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiChildren;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;

public class ChildAddFormActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    private DataListView mListview;
    /**
     * Holds the entered values; it is saved and restored with the instance state, together with
     * the picker.
     */
    private FormData mFormData = new FormData();
    private PhotoPicker mPhotoPicker = new PhotoPicker(this);
    /**
     * Bytes of the picked head image, null until a picture is read; they are shown in the image
     * row and uploaded with the create request.
     */
    private byte[] mChildHeadImgByte;

    /**
     * No extras are put in the Intent, which matches the empty onInitParams.
     */
    public static void showForm(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChildAddFormActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.mine_add_child_activity);

        mPhotoPicker.setMaxSize(512, 512);
        mPhotoPicker.setScaleSize(1, 1);
        mPhotoPicker.setMinImageSize(75, 75);
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        // Keys are bound before the saved form is restored.
        initFormSettings();
        if (savedInstanceState != null) {
            mFormData.onRestoreInstanceState(savedInstanceState);
            //activity被回收后重建时，重新恢复头像数据
            mChildHeadImgByte = BitmapUtil.getBitmapBytesForPath(mFormData.getFormValue("image"), -1, -1, 1024 * 1024 * 2, -1);
        }

        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("添加宝宝");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildAddFormActivity.this.finish();
            }
        });
        //下一步
        Button mNext = (Button) findViewById(R.id.next_button);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the submit when FormData reports an invalid value; nothing is sent in that
                // case.
                if (mFormData.hasErrorValue()) {
                    return;
                }
                new CreateChildrenTask().execute();
            }
        });
        //跳过
        Button mJump = (Button) findViewById(R.id.jump_button);
        // The skip button from the layout is hidden on this page.
        mJump.setVisibility(View.GONE);
        mListview = (DataListView) findViewById(R.id.modify_children_listview);
        mListview.setDataCellSelector(new FormCellSelector());
        mListview.setSelector(new ColorDrawable(0));
        mListview.setOnItemClickListener(this);
        // The rows are built after the restore, so a recreated page shows the restored values and
        // image.
        mListview.setupData(buildFormViewData());
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null) {
                // The bytes are read first; in this method the path is stored and the rows are
                // rebuilt only when the bytes could be read.
                mChildHeadImgByte = BitmapUtil.getBitmapBytesForPath(picturePath, -1, -1, 1024 * 1024 * 2, -1);
                if (mChildHeadImgByte != null) {
                    mFormData.setString("image", picturePath);
                    mListview.setupData(buildFormViewData());
                }
            }
        }
    }

    /**
     * Links each form key to a string resource; buildFormViewData uses the same three keys.
     */
    public void initFormSettings() {
        mFormData.bindSaveKey("nickName", R.string.baby_nickname_hint);
        mFormData.bindSaveKey("sex", R.string.baby_sex_tips);
        mFormData.bindSaveKey("image", R.string.baby_headpic_tips);
    }

    /**
     * Creates the rows in the order head image, nickname, sex. The image row shows
     * mChildHeadImgByte rather than a value from mFormData, which is why the list must be rebuilt
     * after each new pick.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        FormItemUtil.with(mFormData).formKey("image")
                .title(R.string.baby_headpic)
                .intFlag(R.drawable.mine_baby_square_headpic_default)
                .hasArrow(true)
                .top10Dp(true)
                .cellStyle(FormCellSelector.CELLSTYLE_HEADIMAGE)
                .imageBytes(mChildHeadImgByte)
                .into(result);

        FormItemUtil.with(mFormData)
                                .hint("请输入")
                                .formKey("nickName")
                                .title(R.string.baby_nickname)
                                .value(mFormData.getFormValue("nickName"))
                                .hasArrow(true)
                                .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
                                .into(result);

       FormItemUtil.with(mFormData)
                                .formKey("sex")
                                .title(R.string.baby_sex)
                                .value(mFormData.getFormValue("sex"))
                                .cellStyle(FormCellSelector.CELLSTYLE_SEX)
                                .into(result);

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListview) {
            // Only the head image row reacts to a tap here; the nickname and sex rows use their
            // editor and sex cell styles instead.
            int PickerID = FormItemUtil.with(mListview.getDataItem(position)).ID();
            if (PickerID == R.string.baby_headpic) {
                mPhotoPicker.showPickerChoice();
            }
        }
    }

    private class CreateChildrenTask extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... params) {
            // mChildHeadImgByte is null when no image was picked, and is then passed on as null.
            return ApiChildren.createChildren(mFormData.getPostItem().makeCopy(), mChildHeadImgByte);
        }

        @Override
        protected void onTaskFinished(DataResult dataResult) {
            Tips.showTips(dataResult.message);
            // On success, the basic-info form opens with the new id from detailinfo,
            // ChildListActivity is flagged to refresh, and this page finishes. On failure, the
            // message is shown again as an alert and the form stays open for correction.
            if (!dataResult.hasError) {
                //打开宝宝基本信息表单首页
                ChildBasicInfoFormActivity.showAddForm(ChildAddFormActivity.this, dataResult.detailinfo.getString("id"));
                //刷新列表
                ChildListActivity.setListDataNeedRefresh();
                //finish
                ChildAddFormActivity.this.finish();
            } else {
                Tips.showAlert(dataResult.message);
            }
        }
    }
}
