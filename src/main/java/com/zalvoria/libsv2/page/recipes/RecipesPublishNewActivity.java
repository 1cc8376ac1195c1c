/*
 * Builds a recipe-publishing screen in which the user writes text and attaches up to nine images,
 * then posts both to the server. Each picked image is uploaded at once, and its server URL is kept
 * in mPicPaths next to the grid items in mImagesData. Add, replace and delete tasks change those
 * two lists together and then rebuild the form list through setupImagesDataFromServerData. The
 * publish button sends the content and the comma-joined URLs, and the image state is saved and
 * restored across activity recreation.
 */
package com.zalvoria.libsv2.page.recipes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.form.cells.FormGridImageCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;

import java.util.ArrayList;

public class RecipesPublishNewActivity extends KwbBaseActivity implements FormGridImageCell.FormGridImageListener {

    /**
     * Picker tags are set before the picker opens and read back in onActivityResult to choose
     * between adding and replacing.
     */
    private final static int PICKER_TYPE_ADD_IMAGE = 1;
    private final static int PICKER_TYPE_REPLACE_IMAGE = 2;

    /**
     * Grid index of the image being deleted or replaced; the tasks read it when they finish, not
     * when they are created.
     */
    private int mDelImagePosition;

    private DataListView mListView;
    private final PhotoPicker mPhotoPicker = new PhotoPicker(this);
    /**
     * Server URL of the image being replaced, saved with the instance state so a replace can
     * survive recreation while the picker is open.
     */
    private String mReplaceImagePath = "";
    private final DataItemArray mImagesData = new DataItemArray();//相册所有的图片信息
    /**
     * Holds server image URLs taken from "imgUrl", not local file paths; it is what gets posted.
     */
    private final ArrayList<String> mPicPaths = new ArrayList<>();//相册所有的图片
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    private final int UPLOAD_IMAGE_TYPE = 1;

    public static void showPublish(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RecipesPublishNewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.recipes_publish_new_activity);
        // Picker limits are set before its state is restored, so a restored picker keeps the same
        // size rules.
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(300, 150);
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);
        TopTitleView titleView = (TopTitleView)findViewById(R.id.top_title_view);
        titleView.setTitle(getString(R.string.activity_title_recipes));
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipesPublishNewActivity.this.finish();
            }
        });
        titleView.setRightButtonText(getString(R.string.common_basicinfo_publish));
        titleView.setRightImageResource(R.drawable.libsv2_icon_title_add);
        titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing requires login, a form with no error values, and at least one image
                // or some text.
                if (UserInfo.hasLogined()) {
                    if (!mFormData.hasErrorValue()) {
                        String paths = setListToStringWithComma(mPicPaths);
                        if (TextUtils.isEmpty(paths) && TextUtils.isEmpty(mFormData.getPostItem().getString("content"))) {
                            Tips.showTips("图片或文字，至少填一个");
                        } else {
                            new RecipesPublishNewTask(mFormData.getPostItem().getString("content"), paths).execute();
                        }
                    }
                } else {
                    UserLoginRegisterEvents.showRequiredLoginActivity(RecipesPublishNewActivity.this);
                }
            }
        });
        // Save keys are bound before the form restores its state, and the images are restored
        // before buildFormViewData so the grid shows them.
        initFormSettings();
        mFormData.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mImagesData.clear().append((DataItemArray)savedInstanceState.getParcelable("imagesData"));
            mPicPaths.addAll(savedInstanceState.getStringArrayList("picPaths"));
            mReplaceImagePath = savedInstanceState.getString("replaceImagePath");
            mDelImagePosition = savedInstanceState.getInt("delImagePosition");
        }
        mListView = (DataListView)findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setScrollEnable(false);
        mListView.setSelector(new ColorDrawable(0x00000000));
        mListView.setupData(buildFormViewData());
    }

    /**
     * Joins the non-empty entries with commas, e.g. ["a", "", "b"] gives "a,b"; a null or empty
     * list gives "".
     */
    private String setListToStringWithComma(ArrayList<String> res) {
        StringBuffer str = new StringBuffer();
        if (res != null) {
            for (String item : res) {
                if (item.length() >= 1) {
                    if (str.length() > 0) {
                        str.append(",");
                    }
                    str.append(item);
                }
            }
        }
        return str.toString();
    }

    private void initFormSettings() {
        mFormData.bindSaveKey("content", 0);
        mFormData.bindSaveKey("images", 0);
    }

    /**
     * Rebuilds the list rows from current state each time: a multi-line text cell for "content"
     * and an image grid cell backed by mImagesData.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        FormItemUtil.with(mFormData).
            inputTypeText().
            formKey("content").
            hint(R.string.basic_info_form_mutil_edit_hint).
            value(mFormData.getFormValue("content")).
            top10Dp(true).
            hasArrow(false).
            cellStyle(8).
            into(result);

        FormItemUtil.with(mFormData).
            formKey("images").
            title(R.string.send_mutil_photo_choose_photo).
            itemArray(mImagesData).
            top10Dp(true).
            cellStyle(6).
            into(result);
        // The "images" form value is the image count as text, e.g. 3 images give "3", or "" when
        // there are none.
        mFormData.setString("images", mImagesData.size() > 0 ? mImagesData.size() + "" : "");
        return result;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
        outState.putParcelable("imagesData", mImagesData);
        outState.putStringArrayList("picPaths", mPicPaths);
        outState.putString("replaceImagePath", mReplaceImagePath);
        outState.putInt("delImagePosition", mDelImagePosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One picker result can carry a single photo, handled by the add or replace task, or a
        // multi-photo album pick, handled by UploadMultiPhotoTask.
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null) {
                if (mPhotoPicker.getPickerTag() == PICKER_TYPE_ADD_IMAGE) {
                    new ImageAddTask(picturePath).execute();
                } else {
                    new ImageReplaceTask(picturePath, mReplaceImagePath).execute();
                }
            }
            final ArrayList<String> res = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
            if (res != null) {
                // The nested posts push the upload back two rounds of the list view's message
                // queue before it starts.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.post(new Runnable() {
                            @Override
                            public void run() {
                                new UploadMultiPhotoTask(new TaskCallBack() {
                                    @Override
                                    public void onTaskFinished(DataResult result) {
                                        // Each successful callback result appends one uploaded
                                        // image to both lists and then refreshes the grid.
                                        if (!result.hasError) {
                                            mPicPaths.add(result.detailinfo.getString("imgUrl"));
                                            mImagesData.add(result.detailinfo);
                                            setupImagesDataFromServerData();
                                        }
                                    }
                                }, null).execute(res, STORE.IMAGEURL_RELATED_RECIPE);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Aligns each item's server keys "thumbnailUrl" and "imgUrl" with "thumbnail" and "url", which
     * the grid handlers read, then updates the count and redraws the list.
     */
    private void setupImagesDataFromServerData() {
        mImagesData.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
        mImagesData.syncItemsDataFromKey("imgUrl", "url");
        mFormData.syncString("images", mImagesData.size() > 0 ? mImagesData.size() + "" : "");
        mListView.setupData(buildFormViewData());

    }

    @Override
    public void onGridImageAdd(DataListView listView, int lastPosition, final DataGridView gridView) {
        if (UserInfo.hasLogined()) {
            mPhotoPicker.setPickerTag(PICKER_TYPE_ADD_IMAGE);
            // Allows only the remaining slots out of nine, e.g. with 3 images uploaded the picker
            // may return 6 more.
            mPhotoPicker.showPickerChoiceMultiPic(9 - mPicPaths.size());
        } else {
            UserLoginRegisterEvents.showRequiredLoginActivity(this);
        }
    }

    @Override
    public void onGridImageDelete(DataListView listView, int position, DataGridView gridView, int gridPosition) {
        mDelImagePosition = gridPosition;
        // The grid item's "url" is the server URL, so the task can remove the same string from
        // mPicPaths.
        new ImageDeleteTask(gridView.getDataItem(gridPosition).getString("url")).execute();
    }

    @Override
    public void onGridImageReplace(DataListView listView, int position, DataGridView gridView, int gridPosition) {
        mPhotoPicker.setPickerTag(PICKER_TYPE_REPLACE_IMAGE);
        mDelImagePosition = gridPosition;
        // The old URL and position are kept so ImageReplaceTask can swap the item in place once
        // the new upload returns.
        mReplaceImagePath = gridView.getDataItem(gridPosition).getString("url");
        mPhotoPicker.showPickerChoice();
    }

    /**
     * Sends the text and the joined image URLs; on success it flags the recipes home list for
     * refresh and closes this screen.
     */
    private class RecipesPublishNewTask extends ProgressTipsTask {
        private String mContent;
        private String mPaths;

        public RecipesPublishNewTask(String content, String paths) {
            this.mContent = content;
            this.mPaths = paths;
        }

        @Override
        protected DataResult doInBackground(final String... params) {
            return ApiRecipes.saveRecipeMsg(null, null, mContent, mPaths);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether the call succeeded or failed.
            Tips.showTips(result.message);
            if (!result.hasError) {
                RecipesHomeActivity.setDataNeedRefresh();
                finish();
            }
        }
    }

    private class ImageDeleteTask extends ProgressTipsTask {
        // 要删除的图片地址
        private String mDelImagePath;

        public ImageDeleteTask(String delImagePath) {
            this.mDelImagePath = delImagePath;
        }

        @Override
        protected DataResult doInBackground(final String... params) {
            return ApiUpload.delImageUrl(mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                // Removes the URL by value from mPicPaths and the grid item by the saved position
                // from mImagesData.
                mPicPaths.remove(mDelImagePath);
                mImagesData.remove(mDelImagePosition);
                setupImagesDataFromServerData();
            }
        }
    }

    private class ImageReplaceTask extends ProgressTipsTask {

        private String mAddLocalPath; // 要上传的图片本地地址
        private String mDelImagePath; // 要删除的图片地址

        public ImageReplaceTask(String addLocalPath, String delImagePath) {
            this.mAddLocalPath = addLocalPath;
            this.mDelImagePath = delImagePath;
        }

        @Override
        protected DataResult doInBackground(final String... params) {

            return ApiUpload.replaceImageUrl(STORE.IMAGEURL_RELATED_RECIPE, mAddLocalPath, mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                // If the old URL is not in mPicPaths, the new URL is appended instead of replacing
                // an entry.
                int pathIndex = mPicPaths.indexOf(mDelImagePath);
                if (pathIndex >= 0) {
                    mPicPaths.set(pathIndex, result.detailinfo.getString("imgUrl"));
                } else {
                    mPicPaths.add(result.detailinfo.getString("imgUrl"));
                }
                // Removing and then inserting at the same index keeps the order, e.g. replacing
                // item 2 of 4 leaves the new image at index 2.
                mImagesData.remove(mDelImagePosition);
                mImagesData.add(result.detailinfo, mDelImagePosition);
                setupImagesDataFromServerData();
            }
        }

    }

    private class ImageAddTask extends ProgressTipsTask {

        private String mAddLocalPath; // 添加图片的本地地址   

        public ImageAddTask(String addLocalPath) {
            this.mAddLocalPath = addLocalPath;
        }

        @Override
        protected DataResult doInBackground(final String... params) {

            // Uploads the single picked local file; the server reply's "imgUrl" becomes the stored
            // path.
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_RECIPE, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                // URL and grid item are appended together, so the new image appears last in the
                // grid.
                mPicPaths.add(result.detailinfo.getString("imgUrl"));
                mImagesData.add(result.detailinfo);
                setupImagesDataFromServerData();
            }
        }
    }

}
