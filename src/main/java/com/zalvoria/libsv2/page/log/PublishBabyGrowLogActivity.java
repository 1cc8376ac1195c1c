/*
 * Lets a logged-in user compose and publish a growth record made of text, up to nine uploaded
 * images, a chosen growth type and, in the "appteacher" product, a set of checked students. Each
 * image is uploaded, replaced or deleted on the server as soon as the user acts. The server data
 * that comes back is kept in two parallel stores: mPicPaths holds the imgUrl strings that get
 * published, and mImagesData holds the items the grid cell draws. After every image change
 * setupImagesDataFromServerData rebuilds the form list. The title bar's right button checks the
 * inputs and runs BabyGrowLogPublishTask, which on success flags the log list for refresh and
 * closes the screen.
 */
package com.zalvoria.libsv2.page.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGrowth;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.form.cells.FormGridImageCell;
import com.zalvoria.libsv2.page.activities.cell.ClassFilterView;
import com.zalvoria.libsv2.page.common.CommonFilterPopupWindow;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.filter.FilterType;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;

import java.util.ArrayList;

public class PublishBabyGrowLogActivity extends KwbBaseActivity implements FormGridImageCell.FormGridImageListener
{
    /**
     * Tags stored on mPhotoPicker before it opens, so onActivityResult can tell whether a single
     * picked photo is a new image or a replacement for the one at mDelImagePosition.
     */
    private final static int PICKER_TYPE_ADD_IMAGE = 1;
    private final static int PICKER_TYPE_REPLACE_IMAGE = 2;

    private String mStudentId;
    /**
     * Grid index of the image being deleted or replaced, shared by the delete and replace tasks.
     * It is saved in onSaveInstanceState so a replace that returns after the activity was
     * recreated still targets the same slot.
     */
    private int mDelImagePosition;
    private final PhotoPicker mPhotoPicker = new PhotoPicker(this);
    private LinearLayout mChooseTypeLayout;
    private DataListView mListView;
    /**
     * Server url of the image being replaced, captured in onGridImageReplace and handed to
     * ImageReplaceTask when the picker returns.
     */
    private String mReplaceImagePath = "";

    /**
     * Items as returned by the upload calls, drawn by the grid image cell and indexed by grid
     * position.
     */
    private final DataItemArray mImagesData = new DataItemArray();
    /**
     * Uploaded imgUrl strings in the order they were added. They are joined with commas for
     * publishing, and the list size limits how many more photos the picker offers.
     */
    private final ArrayList<String> mPicPaths = new ArrayList<>();
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    /**
     * Growth type id from the filter popup; it stays null until the user picks one, which blocks
     * publishing.
     */
    private String mGrowTypeId = null;
    /**
     * Class and student tree last returned by the student popup, with "checked" flags on the
     * students. It is null until the first pick, and in that case the popup loads the list itself.
     */
    private DataResult mClassData = null;
    private PublishGrowthLogPopupWindow mPopupWindow;

    /**
     * Starts this screen, passing the student id in the "studentId" extra that onInitParams reads
     * back.
     */
    public static void showPublishBabyGrowLogActivity(Activity activity, String mStudentId)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("studentId", mStudentId);
        intent.putExtras(bundle);
        intent.setClass(activity, PublishBabyGrowLogActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras)
    {
        mStudentId = extras.getString("studentId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.publish_baby_grow_log_activity);

        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(300, 150);
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        TopTitleView titleView = findViewById(R.id.top_title_view);
        titleView.setTitle("发布");
        titleView.setRightButtonText("发布");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        titleView.getRightButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order and stop at the first failure: login, form errors, then text
                // or at least one image, a growth type, and in the teacher product at least one
                // checked student. Example: no images, text "hi", a type chosen and product
                // "appstudent" run the task with the user's own student id and an empty picture
                // list.
                if(UserInfo.hasLogined())
                {
                    if(!mFormData.hasErrorValue())
                    {
                        // Empty when no image has been uploaded, since the join skips empty
                        // entries.
                        String pics = setListToStringWithComma(mPicPaths);
                        if(TextUtils.isEmpty(pics))
                        {
                            if(TextUtils.isEmpty(mFormData.getPostItem().getString("content")))
                                Tips.showTips("图片或文字，至少填一个");
                            else if(TextUtils.isEmpty(mGrowTypeId))
                                Tips.showTips("请选择分组");
                            else if("appteacher".equals(LocalSettings.getProductName()) && TextUtils.isEmpty(getAllSelectedClassId(mClassData)))
                                Tips.showTips("请选择孩子");
                            else
                                new BabyGrowLogPublishTask(getAllSelectedClassId(mClassData), mGrowTypeId,mFormData.getPostItem().getString("content"), pics).execute();
                        }
                        else
                        {
                            // With images present the text may be empty, so only the type and
                            // student checks remain.
                            if(TextUtils.isEmpty(mGrowTypeId))
                                Tips.showTips("请选择分组");
                            else if("appteacher".equals(LocalSettings.getProductName()) && TextUtils.isEmpty(getAllSelectedClassId(mClassData)))
                                Tips.showTips("请选择孩子");
                            else
                                new BabyGrowLogPublishTask(getAllSelectedClassId(mClassData),mGrowTypeId, mFormData.getPostItem().getString("content"), pics).execute();
                        }
                    }
                }
                else UserLoginRegisterEvents.showRequiredLoginActivity(PublishBabyGrowLogActivity.this);
            }
        });

        mChooseTypeLayout = findViewById(R.id.grow_log_choose_type_layout);
        final TextView growthTypeValue = findViewById(R.id.grow_log_choose_type_value);
        final CommonFilterPopupWindow popupWindow = CommonFilterPopupWindow.build();
        // The popup serves several filter kinds; only a GROWTH_LOG pick updates the chosen type id
        // and its label.
        popupWindow.setClickBackListener(new CommonFilterPopupWindow.OnClickBackListener()
        {
            @Override
            public void back(int filterType, String filterId, String filterValue) 
            {
                if (filterType == FilterType.GROWTH_LOG.toInt()){
                    mGrowTypeId = filterId;
                    growthTypeValue.setText(filterValue);
                }
            }
        });
        // Selects the GROWTH_LOG kind before each showing, matching the check in the callback
        // above.
        mChooseTypeLayout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                hideSoftInput(PublishBabyGrowLogActivity.this);
                popupWindow.setSearchType(FilterType.GROWTH_LOG.toInt());
                popupWindow.showAsDropDown(mChooseTypeLayout);
            }
        });

        RelativeLayout chooseStudentLayout = findViewById(R.id.grow_log_choose_student_layout);
        // Only the teacher product lets the user pick students. In the student product,
        // getAllSelectedClassId uses the user's own student id instead.
        if("appteacher".equals(LocalSettings.getProductName()))
        {
            chooseStudentLayout.setVisibility(View.VISIBLE);
            chooseStudentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hideSoftInput(PublishBabyGrowLogActivity.this);
                    // A new popup is built on each click and given the previous mClassData, so a
                    // null tree makes the popup fetch the student list. The listener keeps the
                    // returned tree in mClassData and closes the popup.
                    mPopupWindow = PublishGrowthLogPopupWindow.build();
                    mPopupWindow.setClickBackListener(new ClassFilterView.OnClickBackListener()
                    {
                        @Override
                        public void back(DataResult dataResult)
                        {
                            mClassData = dataResult;
                            mPopupWindow.dismiss();
                            mClassData.Dump();
                        }

                        @Override
                        public void exit()
                        {
                            mPopupWindow.dismiss();
                        }
                    });
                    mPopupWindow.setupData(mClassData);
                    // Centers the popup on the window of mListView. That view is assigned later in
                    // setupViews, but before any click can happen.
                    mPopupWindow.showATopDropDown(mListView);
                }
            });
        }
        else chooseStudentLayout.setVisibility(View.GONE);

        // The keys are bound before mFormData restores its saved state on the next line.
        initFormSettings();
        mFormData.onRestoreInstanceState(savedInstanceState);
        // Restores the image stores and the pending replace or delete target written by
        // onSaveInstanceState. This must happen before buildFormViewData so the grid shows the
        // restored images.
        if(savedInstanceState != null)
        {
            mImagesData.clear().append((DataItemArray)savedInstanceState.getParcelable("imagesData"));
            mPicPaths.addAll(savedInstanceState.getStringArrayList("picPaths"));
            mReplaceImagePath = savedInstanceState.getString("replaceImagePath");
            mDelImagePosition = savedInstanceState.getInt("delImagePosition");
        }
        mListView = findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setScrollEnable(false);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setupData(buildFormViewData());
    }

    /**
     * Binds the two keys that buildFormViewData uses.
     */
    private void initFormSettings()
    {
        mFormData.bindSaveKey("content", 0);
        mFormData.bindSaveKey("images", 0);
    }

    /**
     * Builds the two form rows, a multi-line text input for "content" and an image grid backed by
     * mImagesData, and is rerun after each image change. It also stores the image count as the
     * "images" value, or "" when there are none; for example, two images give "2".
     */
    private DataResult buildFormViewData()
    {
        DataResult result = new DataResult();
        FormItemUtil.with(mFormData).inputTypeText().formKey("content").hint(R.string.basic_info_form_mutil_edit_hint).intFlag(1000).value(mFormData.getFormValue("content")).top10Dp(true).hasArrow(false).cellStyle(FormCellSelector.CELLSTYLE_MULTIEDIT).into(result);
        FormItemUtil.with(mFormData).formKey("images").title(R.string.send_mutil_photo_choose_photo).itemArray(mImagesData).cellStyle(FormCellSelector.CELLSTYLE_GRIDIMAGES).into(result);

        mFormData.setString("images", mImagesData.size() > 0 ? String.valueOf(mImagesData.size()) : "");
        return result;
    }

    /**
     * Mirrors the restore in setupViews; the keys here must match the ones read there.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
        outState.putParcelable("imagesData", mImagesData);
        outState.putStringArrayList("picPaths", mPicPaths);
        outState.putString("replaceImagePath", mReplaceImagePath);
        outState.putInt("delImagePosition", mDelImagePosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker is asked first for a single photo path and then for an album list, and each
        // non-null answer is handled.
        if(mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data))
        {
            hideSoftInput(this);
            String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null)
            {
                // The tag set in onGridImageAdd or onGridImageReplace decides between appending a
                // new image and replacing the one at mReplaceImagePath.
                if(mPhotoPicker.getPickerTag() == PICKER_TYPE_ADD_IMAGE)
                    new ImageAddTask(picturePath).execute();
                else new ImageReplaceTask(picturePath,mReplaceImagePath).execute();
            }

            final ArrayList<String> photos = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
            if(photos != null)
            {
                // The upload is posted through mListView. UploadMultiPhotoTask gets the album list
                // and the growth-log store key, and each successful callback appends one imgUrl
                // and its item, keeping the two stores parallel.
                mListView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new UploadMultiPhotoTask(new TaskCallBack()
                        {
                            @Override
                            public void onTaskFinished(DataResult result)
                            {
                                if(!result.hasError)
                                {
                                    mPicPaths.add(result.detailinfo.getString("imgUrl"));
                                    mImagesData.add(result.detailinfo);
                                    setupImagesDataFromServerData();
                                }
                            }
                        },null).execute(photos,STORE.IMAGEURL_RELATED_GROWTHLOG);
                    }
                });
            }
        }
    }

    /**
     * Returns the student ids to publish for. In the "appstudent" product this is the logged-in
     * student's id; with no picked tree it is "". Otherwise it collects the ids of every student
     * with "checked" set, walking each class's "list" in order and joining them with commas.
     * Example: class A [s1 checked, s2 not] and class B [s3 checked] give "s1,s3".
     */
    private String getAllSelectedClassId(DataResult result)
    {
        String ids = "";
        if("appstudent".equals(LocalSettings.getProductName()))
        {
            ids = UserInfo.getStudentId();
        }
        else
        {
            if(result == null)
            {
                ids = "";
            }
            else
            {
                for(int i = 0; i < result.getItemsCount(); i++) //班级
                {
                    for(int j = 0; j < result.getItem(i).getDataItemArray("list").size(); j++) //学生
                    {
                        DataItem student = result.getItem(i).getDataItemArray("list").getItem(j);
                        if(student != null)
                        {
                            // A comma is added only once ids already holds text, so the first
                            // match gets none.
                            if(TextUtils.isEmpty(ids))
                            {
                                if(student.getBool("checked")) ids += student.getString("id");
                            }
                            else
                            {
                                if (student.getBool("checked")) ids += "," + student.getString("id");
                            }
                        }
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Syncs each item's "thumbnail" and "url" keys with the server's "thumbnailUrl" and "imgUrl",
     * writes the count into the "images" form value, and redraws the list. Delete and replace
     * later read "url" from the grid and remove that string from mPicPaths, so it has to equal the
     * stored imgUrl.
     */
    private void setupImagesDataFromServerData()
    {
        mImagesData.syncItemsDataFromKey("thumbnailUrl","thumbnail");
        mImagesData.syncItemsDataFromKey("imgUrl","url");
        mFormData.syncString("images", mImagesData.size() > 0 ? String.valueOf(mImagesData.size()) : "");
        mListView.setupData(buildFormViewData());
    }

    @Override
    public void onGridImageAdd(DataListView listView, int position, DataGridView dataGridView)
    {
        if(UserInfo.hasLogined())
        {
            hideSoftInput(this);
            mPhotoPicker.setPickerTag(PICKER_TYPE_ADD_IMAGE);
            // Offers only the slots remaining out of nine; with three images uploaded, the picker
            // allows up to six more.
            mPhotoPicker.showPickerChoiceMultiPic(9-mPicPaths.size());
        }
        else UserLoginRegisterEvents.showRequiredLoginActivity(this);

    }

    /**
     * Deletes on the server first; the local stores change only in ImageDeleteTask on success,
     * using the mDelImagePosition saved here.
     */
    @Override
    public void onGridImageDelete(DataListView listView, int position, DataGridView dataGridView, int itemIndex)
    {
        hideSoftInput(this);
        mDelImagePosition = itemIndex;
        new ImageDeleteTask(dataGridView.getDataItem(itemIndex).getString("url")).execute();
    }

    /**
     * Remembers the slot and its server url, then opens the single-photo picker; onActivityResult
     * finishes the replace.
     */
    @Override
    public void onGridImageReplace(DataListView listView, int position, DataGridView dataGridView, int itemIndex)
    {
        hideSoftInput(this);
        mPhotoPicker.setPickerTag(PICKER_TYPE_REPLACE_IMAGE);
        mDelImagePosition = itemIndex;
        mReplaceImagePath = dataGridView.getDataItem(itemIndex).getString("url");
        mPhotoPicker.showPickerChoice();
    }

    /**
     * Uploads one local photo to the growth-log store. On success it appends the imgUrl and the
     * returned item, then redraws.
     */
    private class ImageAddTask extends ProgressTipsTask
    {
        private String mAddLocalPath;

        public ImageAddTask(String localPath)
        {
            mAddLocalPath = localPath;
        }

        @Override
        protected DataResult doInBackground(String... params)
        {
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_GROWTHLOG, mAddLocalPath,false);
        }

        @Override
        protected void onTaskFinished(DataResult result)
        {
            Tips.showTips(result.message);
            if(!result.hasError)
            {
                mPicPaths.add(result.detailinfo.getString("imgUrl"));
                mImagesData.add(result.detailinfo);
                setupImagesDataFromServerData();
            }
        }
    }
    /**
     * The server call swaps the old image for the new one. On success the old url is removed from
     * mPicPaths and the new url is appended at its end, while in mImagesData the new item takes
     * the old item's index.
     */
    private class ImageReplaceTask extends ProgressTipsTask
    {
        private String mDelImagePath,mAddLocalPath;

        public ImageReplaceTask(String localPath,String delImagePath)
        {
            mAddLocalPath = localPath;
            mDelImagePath = delImagePath;
        }

        @Override
        protected DataResult doInBackground(String... params)
        {
            return ApiUpload.replaceImageUrl(STORE.IMAGEURL_RELATED_GROWTHLOG, mAddLocalPath,mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result)
        {
            Tips.showTips(result.message);
            if(!result.hasError)
            {
                mPicPaths.remove(mDelImagePath);
                mPicPaths.add(result.detailinfo.getString("imgUrl"));
                mImagesData.remove(mDelImagePosition);
                mImagesData.add(result.detailinfo,mDelImagePosition);
                setupImagesDataFromServerData();
            }
        }
    }
    /**
     * Deletes by server url. On success it removes that url by value from mPicPaths and removes
     * the item at mDelImagePosition from mImagesData.
     */
    private class ImageDeleteTask extends ProgressTipsTask
    {
        private String mDelImagePath;

        public ImageDeleteTask(String localPath)
        {
            mDelImagePath = localPath;
        }

        @Override
        protected DataResult doInBackground(String... params)
        {
            return ApiUpload.delImageUrl(mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result)
        {
            Tips.showTips(result.message);
            if(!result.hasError)
            {
                mPicPaths.remove(mDelImagePath);
                mImagesData.remove(mDelImagePosition);
                setupImagesDataFromServerData();
            }
        }
    }

    /**
     * Sends the student ids, growth type, text and comma-joined image urls, and shows the result
     * message either way. On success it flags BabyGrowLogActivity to refresh and closes this
     * screen.
     */
    private class BabyGrowLogPublishTask extends ProgressTipsTask
    {
        private String mContent,mPaths,mStudentIds,mGrowTypeId;
        public BabyGrowLogPublishTask(String studentIds, String growtypeid, String content, String piclists)
        {
            mContent = content;
            mPaths = piclists;
            mStudentIds = studentIds;
            mGrowTypeId = growtypeid;
        }

        @Override
        protected DataResult doInBackground(String... params)
        {
            return ApiGrowth.sendGrowthRecord(mStudentIds,mGrowTypeId,mContent,mPaths);
        }
        @Override
        protected void onTaskFinished(DataResult result)
        {
            Tips.showTips(result.message);
            if(!result.hasError)
            {
                BabyGrowLogActivity.setPageNeedRefresh();
                PublishBabyGrowLogActivity.this.finish();
            }
        }
    }
    /**
     * Joins the entries with commas, skipping empty ones so no doubled commas appear. ["a","","b"]
     * gives "a,b", and null or empty input gives "".
     */
    private String setListToStringWithComma(ArrayList<String> paths)
    {
        StringBuffer sb = new StringBuffer();
        if (paths != null)
        {
            for (String path : paths)
            {
                if (path.length() >= 1)
                {
                    if (sb.length() > 0)
                    {
                        sb.append(",");
                    }
                    sb.append(path);
                }
            }
        }
        return sb.toString();
    }
    /**
     * Hops onto the UI thread of the passed activity but always hides the keyboard for this
     * activity's own window.
     */
    public void hideSoftInput(Activity mActivity)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) PublishBabyGrowLogActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
    }
}
