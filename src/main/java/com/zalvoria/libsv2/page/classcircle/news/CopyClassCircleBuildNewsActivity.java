/*
 * Builds or edits a class news post made of a title, body text, a top flag and up to 15 images
 * shown in a grid that ends with an add cell. The static launchers pack classId, id, an edit flag
 * and an optional draft DataResult into the intent, and onInitParams reads them back. setupViews
 * first uploads any draft image that is still a local file and defers initView until the last
 * index has been handled. initView wires the views, restores the draft and, for edits, fetches the
 * existing post. submit then posts either an edit or a new release. The draft lives in static
 * fields, so it is shared across instances and must be cleared on back and after a successful
 * submit.
 */
package com.zalvoria.libsv2.page.classcircle.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.page.classcircle.ClassCircleTakePhotoActivity;
import com.zalvoria.libsv2.page.classcircle.news.cell.ClassCicleCutAndAddGridViewCell;
import com.zalvoria.libsv2.page.classcircle.util.EditActivityOrNewsActivityTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.io.File;
import java.util.ArrayList;

public class CopyClassCircleBuildNewsActivity extends KwbBaseActivity {
    /**
     * Public and static, so it outlives this activity and is reachable from other classes; it is
     * reassigned each time initView runs.
     */
    public static DataGridView mDataGridView;
    /**
     * Within this class it is only ever cleared, on back navigation.
     */
    public static DataResult mDataResultGridView = new DataResult();
    /**
     * The draft: one item per image keyed by "imgUrl", plus detailinfo holding title,
     * messageContent, top and mIsEdit. onInitParams overwrites it with the intent's parcelable, so
     * it is null when no draft was passed.
     */
    public static DataResult mDataResult = new DataResult();
    public static ArrayList<String> mPicImageView = new ArrayList<>();
    public static ArrayList<String> mPreviewImageView = new ArrayList<>();
    /**
     * Keyed by this class's simple name; it supplies the post item in submit and is saved in
     * onSaveInstanceState.
     */
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    private EditText mEdittextTitle;
    private EditText mEdittextComments;
    private ImageView mImageViewTop;
    /**
     * Holds the "pic" array of a fetched post; it becomes the draft's item list once the fetch
     * succeeds.
     */
    private DataItemArray mImagesData = new DataItemArray();
    private LoadingTextView mLoadingTextView;
    private LinearLayout mLinearLayoutEditText;
    // mClassId表示班级Id
    private String mClassId;
    private Button mButtonNews;
    /**
     * Id of the post being edited; it is used for the detail fetch and sent as "id" on the edit
     * path.
     */
    private String mNewsId;
    /**
     * Set as a side effect of getImageUrl, and only when item 0 has a non-empty imgUrl; otherwise
     * it keeps its previous value, which starts as null.
     */
    private String mFristImageUrl;
    /**
     * Mirrors the top toggle; it is sent as rank "1" or "0" and stored in the draft as top 1 or 0.
     */
    private boolean mIsTop = false;
    // mIsEdit : true-编辑请求请求详情规定的数据; false-新增请求数据为空
    private boolean mIsEdit = false;
    /**
     * Image URLs that already belong to the fetched post; getImageUrl leaves them out of the
     * new-post URL list.
     */
    private ArrayList<String> mIsCunZai = new ArrayList<String>();
    /**
     * A comma-terminated list of uploaded URLs, e.g. uploads "a" then "b" give "a,b,". It is
     * appended only while the draft's detailinfo has mIsEdit set, and it is used as imgUrls on the
     * edit path.
     */
    private String mPicPath = "";
    private boolean isEditCome = false;

    /**
     * Selects the edit branch of submit; it is set after a successful detail fetch or restored
     * from the draft's "mIsEdit".
     */
    private boolean mIsEditRelease = false;

    // 新建新闻
    public static void showClassCircleBuildNewsActivity(Activity activity, String classId) {
        // With no dataResult extra, mDataResult becomes null, so initView starts an empty draft
        // holding only the add cell, and mIsEdit stays false.
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("classId", classId);
        i.putExtras(data);
        i.setClass(activity, CopyClassCircleBuildNewsActivity.class);
        activity.startActivity(i);
    }

    // 编辑新闻
    public static void showClassCircleBuildNewsActivity(Activity activity, String classId, DataResult dataresult,
            String id) {
        // No edit flag is sent, so there is no detail fetch; edit mode can still come from the
        // draft's "mIsEdit".
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("classId", classId);
        data.putString("id", id);
        data.putParcelable("dataResult", dataresult);
        i.putExtras(data);
        i.setClass(activity, CopyClassCircleBuildNewsActivity.class);
        activity.startActivity(i);
    }

    // 编辑新闻
    public static void showClassCircleBuildNewsActivity(Activity activity, String classId, String id, boolean isEdit) {
        // No draft is passed, so the grid starts with only the add cell; when isEdit is true, the
        // existing post is fetched.
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("classId", classId);
        data.putBoolean("edit", isEdit);
        data.putString("id", id);
        i.putExtras(data);
        i.setClass(activity, CopyClassCircleBuildNewsActivity.class);
        activity.startActivity(i);
    }

    // 编辑新闻
    public static void showClassCircleBuildNewsActivity(Activity activity, String classId, String id, boolean isEdit,
            DataResult dataresult) {
        // Carries both the edit flag and a draft, as the photo page's return trip needs.
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("classId", classId);
        data.putBoolean("edit", isEdit);
        data.putString("id", id);
        data.putParcelable("dataResult", dataresult);
        i.putExtras(data);
        i.setClass(activity, CopyClassCircleBuildNewsActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets mFormData keep its bound values across a process or configuration restore.
        mFormData.onSaveInstanceState(outState);
    }

    @Override
    protected  void onResume(){
        super.onResume();
    }


    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString("classId");
        // getBoolean yields false when the key is absent, so only the edit launchers can turn on
        // the detail fetch.
        mIsEdit = bundle.getBoolean("edit");
        mNewsId = bundle.getString("id");
        mDataResult = bundle.getParcelable("dataResult");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.copy_class_circle_news_build_activity);
        // 默认隐藏输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // These static lists are shared across instances, so each fresh setup starts them empty.
        mPicImageView.clear();
        mPreviewImageView.clear();

        // initView must run exactly once after the last index is handled. For a non-local last
        // item it runs here; for a local one it runs when that item's ImageAddTask finishes. For
        // example, with 3 items where items 0 and 2 are local files, two uploads start and
        // initView runs when the task for position 2 finishes.
        if (mDataResult != null && mDataResult.getItemsCount() > 0) {
            for (int i = 0; i < mDataResult.getItemsCount(); i++) {
                DataItem dataItem = mDataResult.getItem(i);
                if (dataItem != null) {
                    String strUrl = dataItem.getString("imgUrl");
                    File file = new File(strUrl);
                    if (!TextUtils.isEmpty(strUrl) && file.exists()) {
                        // 上传本地图片
                        new ImageAddTask(strUrl, i).execute();
                    } else {
                        if (i == mDataResult.getItemsCount() - 1) {
                            initView();
                        }
                    }
                }
            }
        } else {
            initView();
        }

    }

    /**
     * 初始化界面
     */
    void initView() {
        // Wires every view, restores the draft into the fields and then picks between showing the
        // form and fetching the post; it can only run after any local uploads have started.
        TopTitleView mTop = (TopTitleView) findViewById(R.id.top_title_view);
        mTop.setTitle("班级新闻");
        mTop.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears all shared static state before leaving, so the next launch does not
                // inherit this draft.
                mDataResultGridView.clear();
                mDataResult.clear();
                mPicImageView.clear();
                mPreviewImageView.clear();
                CopyClassCircleBuildNewsActivity.this.finish();
            }
        });

        mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
        mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries the detail fetch from the error view.
                new getClassActivityInfo().execute();
            }
        });

        mButtonNews = (Button) findViewById(R.id.relase_news_btn);
        mButtonNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mLinearLayoutEditText = (LinearLayout) findViewById(R.id.linearlayout_edit_all);

        mEdittextTitle = (EditText) findViewById(R.id.edittext_title);

        mEdittextComments = (EditText) findViewById(R.id.edittext_comments);

        mImageViewTop = (ImageView) findViewById(R.id.imangeview_top);
        mImageViewTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the icon and mIsTop change here; the value reaches the server at submit.
                if (mIsTop) {
                    mIsTop = false;
                    mImageViewTop.setImageDrawable(getResources().getDrawable(R.drawable.close_icon));
                } else {
                    mIsTop = true;
                    mImageViewTop.setImageDrawable((getResources().getDrawable(R.drawable.open_icon)));
                }

            }
        });

        mDataGridView = (DataGridView) findViewById(R.id.dataGridView_add);
        // Every cell uses ClassCicleCutAndAddGridViewCell; the add cell is told apart by its
        // "isAdd" flag.
        mDataGridView.setDataCellClass(ClassCicleCutAndAddGridViewCell.class);
        mDataGridView.setSelector(new ColorDrawable(0));
        mDataGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem item = mDataGridView.getDataItem(position);
                // The add cell opens the photo picker; any other cell opens the image browser.
                if (item.getBool("isAdd")) {
                    String messageContent = null;
                    String title = null;

                    // The typed text, edit state and top flag go into detailinfo so they survive
                    // the round trip through ClassCircleTakePhotoActivity; initView reads the same
                    // keys back.
                    messageContent = mEdittextComments.getText().toString();
                    mDataResult.detailinfo.setString("messageContent", messageContent);

                    title = mEdittextTitle.getText().toString();
                    mDataResult.detailinfo.setString("title", title);

                    // Either flag counts as edit, so a post already being edited stays on the edit
                    // path after the picker returns.
                    mDataResult.detailinfo.setBool("mIsEdit", mIsEdit || mIsEditRelease);
                    if (mIsTop) {
                        mDataResult.detailinfo.setInt("top", 1);
                    } else {
                        mDataResult.detailinfo.setInt("top", 0);
                    }

                    // 把所有条目的local标记赋予false
                    mDataResult.setAllItemsToBooleanValue("local", false);
                    // The draft and ids travel with the call, and this page is finished rather
                    // than left behind the picker.
                    ClassCircleTakePhotoActivity.show(CopyClassCircleBuildNewsActivity.this, true, mDataResult,
                            mClassId, mNewsId);

                    finish();
                } else {
                    // Drops the add cell from a copy before browsing, so only real images reach
                    // PhotoBrowseActivity. The "imgUrl" value is copied into "url" for it.
                    DataResult result = mDataGridView.getDataList();
                    if (result != null) {
                        result = result.makeCopy();
                        for (int i = 0; i < result.getItemsCount(); i++) {
                            DataItem dataItem = result.getItem(i);
                            boolean isFlag = dataItem.getBool("isAdd");
                            if (isFlag) {
                                result.removeByIndex(i);
                            }
                        }
                        PhotoBrowseActivity.showPhoto(CopyClassCircleBuildNewsActivity.this,
                                result.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
                    }
                }
            }
        });

        /**
         * 
         * 从ClassCircleTakePhtoActivity返回赋值
         * 
         */
        if (mDataResult != null) {
            // An empty draft is left as it is and is not shown in the grid here.
            if (mDataResult.getItemsCount() > 0) {
                if (!TextUtils.isEmpty(mDataResult.detailinfo.getString("title"))) {
                    mEdittextTitle.setText(mDataResult.detailinfo.getString("title"));
                }
                if (!TextUtils.isEmpty(mDataResult.detailinfo.getString("messageContent"))) {
                    mEdittextComments.setText(mDataResult.detailinfo.getString("messageContent"));
                }
                // Any non-zero top, or a missing top that reads as non-zero, turns the toggle on.
                if (mDataResult.detailinfo.getInt("top") == 0) {
                    mImageViewTop.setImageDrawable(getResources().getDrawable(R.drawable.close_icon));
                    mIsTop = false;
                } else {
                    mImageViewTop.setImageDrawable((getResources().getDrawable(R.drawable.open_icon)));
                    mIsTop = true;
                }

                mIsEditRelease = mDataResult.detailinfo.getBool("mIsEdit");
                // The add cell is appended only below 15 items: 14 images give 15 cells including
                // the add cell, while 15 images give no add cell, which caps the post at 15
                // images.
                if (mDataResult.getItemsCount() < 15) {
                    DataItem dataitem = new DataItem();
                    dataitem.setBool("isAdd", true);
                    mDataResult.addItem(dataitem);
                }

                mDataGridView.setupData(mDataResult);
            }

        } else {
            // No draft was passed, so a fresh one holding only the add cell is created.
            mDataResult = new com.zalvoria.libsv1.data.model.DataResult();
            // 加上添加的对象
            DataItem dataItem = new DataItem();
            dataItem.setBool("isAdd", true);
            mDataResult.addItem(dataItem);
            mDataGridView.setupData(mDataResult);
        }

        initFormSettings();
        /**
         * 
         * 如果是编辑按钮就必须请求详情把数据都刷出来
         * 
         */
        if (mIsEdit) {
            new getClassActivityInfo().execute();
        } else {
            mLoadingTextView.setVisibility(View.GONE);
            mLinearLayoutEditText.setVisibility(View.VISIBLE);
        }
    }

    private void initFormSettings() {
        mFormData.bindSaveKey("imgUrls", 0);
    }

    private void submit() {
        // The edit branch sends only mPicPath as imgUrls, together with the post id, and does not
        // require any images. The new-post branch builds imgUrls from the whole draft and rejects
        // an empty list.
        if (mIsEditRelease) {
            DataItem postItem = mFormData.getPostItem();
            String path = mPicPath;
            postItem.setString("imgUrls", path);

            if (!TextUtils.isEmpty(mClassId)) {
                postItem.setString("classId", mClassId);
            }

            // On the edit path the cover image is taken from item 0 of mDataResult; a post with
            // no images has no cover.
            postItem.setString("img", mDataResult.getItemsCount() > 0 ? mDataResult.getItem(0).getString("imgUrl") : "");

            postItem.setString("type", "1");
            postItem.setString("id", mNewsId);

            String title = mEdittextTitle.getText().toString();
            postItem.setString("title", title);

            String messageContent = mEdittextComments.getText().toString();
            postItem.setString("messageContent", messageContent);

            if (mIsTop) {
                postItem.setString("rank", "1");
            } else {
                postItem.setString("rank", "0");
            }

            // Checks run in order and stop at the first failure, which shows a tip and sends
            // nothing.
            if (TextUtils.isEmpty(postItem.getString("title"))) {
                Tips.showTips("请输入标题");
            } else if (TextUtils.isEmpty(postItem.getString("messageContent"))) {
                Tips.showTips("请添加新闻内容");
            } else {
                // On success the news list is flagged for refresh, the shared draft is cleared and
                // this page closes.
                new EditActivityOrNewsActivityTask(postItem, new TaskCallBack() {

                    @Override
                    public void onTaskFinished(DataResult result) {
                        if (result.hasError) {
                            Tips.showTips(result.message);
                        } else {
                            Tips.showTips(result.message);
                            ClassCircleNewsListActivity.setDataNeedRefresh();
                            mDataResult.clear();
                            CopyClassCircleBuildNewsActivity.this.finish();
                        }
                    }
                }).execute();

            }

        } else {
            DataItem postItem = mFormData.getPostItem();

            // getImageUrl must run before the "img" line below, because it is what sets
            // mFristImageUrl.
            String path = getImageUrl(mDataResult);
            postItem.setString("imgUrls", path);

            postItem.setString("img", mFristImageUrl);

            if (!TextUtils.isEmpty(mClassId)) {
                postItem.setString("classId", mClassId);
            }

            postItem.setString("type", "1");

            String title = mEdittextTitle.getText().toString();
            postItem.setString("title", title);

            String messageContent = mEdittextComments.getText().toString();
            postItem.setString("messageContent", messageContent);

            if (mIsTop) {
                postItem.setString("rank", "1");
            } else {
                postItem.setString("rank", "0");
            }

            // Validation order here is title, then images, then content; only the first failing
            // check shows its tip.
            if (TextUtils.isEmpty(postItem.getString("title"))) {
                Tips.showTips("请输入标题");
            } else if (TextUtils.isEmpty(path)) {
                Tips.showTips("请添加图片");
            } else if (TextUtils.isEmpty(postItem.getString("messageContent"))) {
                Tips.showTips("请添加新闻内容");
            } else {
                new ReleaseClassCircleNewsTask(postItem, new TaskCallBack() {

                    @Override
                    public void onTaskFinished(DataResult result) {
                        if (result.hasError) {
                            Tips.showTips(result.message);
                        } else {
                            Tips.showTips(result.message);
                            ClassCircleNewsListActivity.setDataNeedRefresh();
                            // Clearing the static draft keeps the next launch from showing this
                            // post's images.
                            mDataResult.clear();
                            CopyClassCircleBuildNewsActivity.this.finish();
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * Saves a new post through ApiClassGroup.saveClassGroupActivity in the background. Errors are
     * shown by the task itself, so its callback receives only successful results.
     */
    private class ReleaseClassCircleNewsTask extends ProgressTipsTask {
        private DataItem mPostItem;
        private TaskCallBack mCallback = null;

        /**
         * 
         * @param callback 任务执行完成后的回调
         */
        public ReleaseClassCircleNewsTask(DataItem postItem, TaskCallBack callback) {
            mPostItem = postItem;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Runs off the UI thread, so it must touch nothing but mPostItem.
            return ApiClassGroup.saveClassGroupActivity(mPostItem);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            // On failure only a tip is shown and the page stays open so the user can retry.
            if (!data.hasError) {
                mCallback.onTaskFinished(data);
            } else {
                Tips.showTips(data.message);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the shared static state just as the title bar's back button does,
        // then consumes the event by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mDataResultGridView.clear();
            mDataResult.clear();
            mPicImageView.clear();
            mPreviewImageView.clear();
            CopyClassCircleBuildNewsActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uploads one local image and writes the returned server URL back into the draft item at its
     * index. mPos was fixed at creation, so the draft must not be reordered while the task runs.
     */
    private class ImageAddTask extends ProgressTipsTask {
        private String mAddLocalPath;
        private int mPos;

        public ImageAddTask(String path, int position) {
            super("图片上传中，请稍候...");
            mAddLocalPath = path;
            mPos = position;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.getImageUrl(5, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                // Replacing the local path means that later setups, and getImageUrl, see a server
                // URL instead of a file.
                mDataResult.getItem(mPos).setString("imgUrl", result.detailinfo.getString("imgUrl"));

                // Upload URLs are collected for the edit path only, each followed by a comma.
                if (mDataResult.detailinfo.getBool("mIsEdit")) {
                    mPicPath = mPicPath + result.detailinfo.getString("imgUrl") + ",";
                }
                // Both outcomes call initView for the last index, so the page still opens when an
                // upload fails.
                if (mPos == (mDataResult.getItemsCount() - 1)) {
                    initView();
                }
            } else {
                Tips.showTips(result.message);
                if (mPos == (mDataResult.getItemsCount() - 1)) {
                    initView();
                }
            }
        }
    }

    /**
     * Joins the draft's non-empty imgUrls with commas, skipping any found in mIsCunZai, and adds
     * no comma after the last index only. For items "a", "b" and the empty add cell the result is
     * "a,b,". An empty draft gives "", which submit reports as missing images.
     */
    private String getImageUrl(DataResult result) {
        String imageUrlAll = "";

        if (result.getItemsCount() > 0) {
            for (int i = 0; i < result.getItemsCount(); i++) {
                String strUrl = result.getItem(i).getString("imgUrl");
                // isCunZai stays true unless strUrl equals an entry of mIsCunZai; only then is the
                // URL added.
                boolean isCunZai = true;
                if (!TextUtils.isEmpty(strUrl)) {
                    for (int j = 0; j < mIsCunZai.size(); j++) {
                        if (strUrl.equals(mIsCunZai.get(j))) {
                            isCunZai = false;
                        }
                    }
                    if (isCunZai) {
                        if (i == result.getItemsCount() - 1) {
                            imageUrlAll = imageUrlAll + strUrl;
                        } else {
                            imageUrlAll = imageUrlAll + strUrl + ",";
                        }
                    }

                    // Item 0 sets the cover URL even when it was skipped as already present.
                    if (i == 0) {
                        mFristImageUrl = strUrl;
                    }
                }
            }
        }
        return imageUrlAll;
    }

    /**
     * Fetches the post by mNewsId without a progress dialog and fills the form from its title,
     * messageContent, rank and "pic" images.
     */
    private class getClassActivityInfo extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.getClassActivityInfo(mNewsId);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            // On error the page is finished after the tip, while the error view is made visible.
            if (data.hasError) {
                Tips.showTips(data.message);
                finish();
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLinearLayoutEditText.setVisibility(View.GONE);
            } else {
                DataItem dataItem = data.detailinfo;
                if (dataItem != null) {
                    mEdittextTitle.setText(dataItem.getString("title"));
                    mEdittextComments.setText(dataItem.getString("messageContent"));
                    if (dataItem.getInt("rank") == 0) {
                        mIsTop = false;
                        mImageViewTop.setImageDrawable((getResources().getDrawable(R.drawable.close_icon)));
                    } else {
                        mImageViewTop.setImageDrawable((getResources().getDrawable(R.drawable.open_icon)));
                        mIsTop = true;
                    }

                    DataItemArray praises = dataItem.getDataItemArray("pic");
                    if (praises != null) {
                        mImagesData = praises;
                        for (int i = 0; i < praises.size(); i++) {
                            DataItem dataPraises = praises.getItem(i);
                            // Records the URLs already on the server so that getImageUrl can leave
                            // them out.
                            mIsCunZai.add(dataPraises.getString("imgUrl"));
                        }
                    }
                }
                // The draft's items are replaced by the fetched images, so images brought back
                // from the picker do not stay alongside them.
                mDataResult.clear();
                mDataResult.append(mImagesData);

                // Marks each item as part of an edit.
                mDataResult.setAllItemsToBooleanValue("mIsEdit", true);
                // The add cell and the grid refresh happen only for 1 to 14 images; with 0 or 15,
                // the grid keeps whatever data it already had.
                if (mDataResult.getItemsCount() > 0 && mDataResult.getItemsCount() < 15) {
                    DataItem dataitem = new DataItem();
                    dataitem.setBool("isAdd", true);
                    mDataResult.addItem(dataitem);

                    mDataGridView.setupData(mDataResult);
                }
                // From now on submit takes the edit branch, even though mIsEdit alone started this
                // fetch.
                mIsEditRelease = true;

                mLoadingTextView.setVisibility(View.GONE);
                mLinearLayoutEditText.setVisibility(View.VISIBLE);
            }
        }
    }
}
