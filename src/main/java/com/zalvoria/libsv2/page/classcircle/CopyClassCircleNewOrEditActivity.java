/*
 * Hosts a form for creating or editing a class activity: a title, body text, a grid of photos and
 * form rows for place, start, end, sign-up deadline and head count, plus a toggle for pinning it
 * to the top. When it is launched with a DataResult carrying local image paths, setupViews first
 * uploads each existing file with ImageAddTask and builds the screen in initView only after the
 * last upload finishes or is cancelled. In edit mode initView then loads the stored activity with
 * getClassActivityInfo. The form values live in mFormData and the photos and draft fields in the
 * static mDataResult. Every change rebuilds the form rows, and submit checks the fields and dates
 * before it posts through one of two tasks.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.StrUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItem;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.FormPopupWindow;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCicleActivityCutAndAddGridViewCell;
import com.zalvoria.libsv2.page.classcircle.util.EditActivityOrNewsActivityTask;
import com.zalvoria.libsv2.page.common.DayAndTimePickDialogUtil;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 新版的发布班级
 */
public class CopyClassCircleNewOrEditActivity extends KwbBaseActivity implements OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The form rows. They are rebuilt from mFormData by buildFormViewData after every change,
     * because each row holds a copy of its value.
     */
    private DataListView mListView;
    /**
     * Static, so one grid reference is shared by every instance of this activity.
     */
    public static DataGridView mDataGridView;
    private ImageView mTopImg;
    private EditText mEditTextTitle;
    private EditText mEditTextContent;
    private Button mPublish;
    private LinearLayout mLinearLayoutAllView;
    private LinearLayout mLinearLayoutAllViews;
    private LoadingTextView mLoadingTextView;
    /**
     * Static, so the photo list and the draft stored in detailinfo outlive this activity. That is
     * how a draft written before opening the photo screen can be read again by the next instance.
     * Its items carry "imgUrl", and the last item may be an "isAdd" tile.
     */
    public static DataResult mDataResult = new DataResult();
    private DataItemArray mImagesData = new DataItemArray();
    /**
     * Set by getImageUrl to the "imgUrl" of item 0, and sent as "img" when a new activity is
     * published.
     */
    private String mFristImageUrl;
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    private String mClassId;
    private String mId;
    /**
     * Whether the activity is pinned. It is sent as "rank" "1" or "0" and kept in the draft as
     * "top".
     */
    private Boolean TO_TOP_FLAG = false;
    /**
     * Read from the "isEdit" extra, which defaults to false. When true, initView fetches the
     * stored activity.
     */
    private boolean mIsEdit = false;
    /**
     * Remote URLs uploaded while editing, each followed by a comma. This string is sent as
     * "imgUrls" in the edit branch of submit.
     */
    private String mPicPath = "";
    /**
     * Image URLs that already belong to the stored activity, filled by getClassActivityInfo.
     * getImageUrl leaves them out so that only new images are listed.
     */
    private ArrayList<String> mIsCunZai = new ArrayList<String>();
    /**
     * Selects the edit branch of submit. It is set by getClassActivityInfo, or restored from the
     * draft's "mIsEdit" flag in initView.
     */
    private boolean mIsEditRelease = false;//是否编辑已经发布的活动
    /**
     * Number of ImageAddTask uploads still running. Whichever upload brings it down to zero calls
     * initView, so the screen is built exactly once.
     */
    private int mPendingUploads = 0;

    /**
     * Opens the form to create an activity for a class. With no "id" or "isEdit" extra, mIsEdit
     * stays false and nothing is fetched.
     */
    public static void showEditActivity(Activity activity, String classId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        intent.putExtras(bundle);
        intent.setClass(activity, CopyClassCircleNewOrEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the form for an existing activity. If isEdit is true, initView loads its details by
     * id.
     */
    public static void showEditActivity(Activity activity, String classId, String id, boolean isEdit) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("id", id);
        bundle.putBoolean("isEdit", isEdit);
        intent.putExtras(bundle);
        intent.setClass(activity, CopyClassCircleNewOrEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns to the form carrying a DataResult of photos plus the saved draft in its detailinfo.
     * Without an "isEdit" extra, mIsEdit is false, and the edit branch depends on the draft's
     * "mIsEdit" flag.
     */
    public static void showCopyClassCircleNewOrEditActivity(Activity activity, String classId, DataResult dataResult, String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("id", id);
        bundle.putParcelable("dataResult", dataResult);
        intent.putExtras(bundle);
        intent.setClass(activity, CopyClassCircleNewOrEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Reads the launch extras. Because it assigns the static mDataResult directly, a launch
     * without "dataResult" leaves it null, and initView then starts a fresh list.
     */
    @Override
    protected void onInitParams(@NonNull Bundle savedInstanceState) {
        mClassId = savedInstanceState.getString("classId");
        mId = savedInstanceState.getString("id");
        mIsEdit = savedInstanceState.getBoolean("isEdit");
        mDataResult = savedInstanceState.getParcelable("dataResult");
        if (mDataResult != null) {
        }
    }

    /**
     * The form values are saved under mFormData's own keys alongside the activity state.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mFormData.onSaveInstanceState(outState);
    }

    /**
     * Decides whether the screen can be built now or must wait for uploads. Only items whose
     * "imgUrl" names an existing local file are uploaded, and each upload is given its list index
     * so it can write the remote URL back into the same item. If no file qualifies, the counter
     * stays zero and initView runs at once.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.copy_classcircle_edit_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//默认隐藏键盘
        if (mDataResult != null) {
            if (mDataResult.getItemsCount() > 0) {
                for (int i = 0; i < mDataResult.getItemsCount(); i++) {
                    DataItem dataItem = mDataResult.getItem(i);
                    if (dataItem != null) {
                        String strUrl = dataItem.getString("imgUrl");
                        File file = new File(strUrl);
                        if (!TextUtils.isEmpty(strUrl)) {
                            if (file.exists()) {
                                mPendingUploads++;
                                new ImageAddTask(strUrl, i).execute();
                            }
                        }
                    }
                }
                if (mPendingUploads == 0) {
                    initView();
                }
            } else {
                initView();
            }
        } else {
            initView();
        }
    }

    /**
     * Binds the views and fills them from mDataResult. It assumes any uploads have already
     * replaced local paths with remote URLs. It must run only once per instance, which the
     * mPendingUploads counter ensures.
     */
    private void initView() {
        initFormSettings();
        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("班级活动");
        topView.getGoBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLinearLayoutAllViews = (LinearLayout) findViewById(R.id.linearlayout_all_views);
        mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
        mLoadingTextView.setOnErrorClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retrying from the error view runs the fetch again with the same mId.
                new getClassActivityInfo().execute();
            }
        });

        mDataGridView = (DataGridView) findViewById(R.id.dataGridView_activity_add);
        mDataGridView.setDataCellClass(ClassCicleActivityCutAndAddGridViewCell.class);
        mDataGridView.setSelector(new ColorDrawable(0));
        mDataGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断如果是是最后一个为加号
                if (mDataGridView.getDataItem(position).getBool("isAdd")) {
                    DataItem postItem = mFormData.getPostItem();
                    String messageContent = mEditTextContent.getText().toString();
                    mDataResult.detailinfo.setString("messageContent", messageContent);
                    String title = mEditTextTitle.getText().toString();
                    mDataResult.detailinfo.setString("title", title);
                    mDataResult.detailinfo.setString("address", postItem.getString("address"));
                    mDataResult.detailinfo.setString("startDateStr", postItem.getString("startDateStr"));
                    mDataResult.detailinfo.setString("endDateStr", postItem.getString("endDateStr"));
                    mDataResult.detailinfo.setString("enrollEndDateStr", postItem.getString("enrollEndDateStr"));
                    mDataResult.detailinfo.setString("headCount", postItem.getString("headCount"));
                    // Stored so that the next instance restores mIsEditRelease. ImageAddTask also
                    // checks it to decide whether to collect URLs in mPicPath.
                    mDataResult.detailinfo.setBool("mIsEdit", mIsEdit || mIsEditRelease);

                    if (TO_TOP_FLAG) {
                        mDataResult.detailinfo.setInt("top", 1);
                    } else {
                        mDataResult.detailinfo.setInt("top", 0);
                    }
                    ClassCircleTakePhotoActivity.show(CopyClassCircleNewOrEditActivity.this, false, mDataResult, mClassId, mId);
                    finish();

                } else {
                    //点击别的gridview跳转到预览图片
                    DataResult result = mDataGridView.getDataList();
                    if (result != null) {
                        result = result.makeCopy();
                        for (int i = 0; i < result.getItemsCount(); i++) {
                            if (result.getItem(i).getBool("isAdd")) {
                                // This removes the tile from a copy, so the grid keeps it. The
                                // browser gets a further copy, with "imgUrl" also written
                                // to "url".
                                result.removeByIndex(i);
                            }
                        }
                        PhotoBrowseActivity.showPhoto(CopyClassCircleNewOrEditActivity.this, result.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
                    }
                }
            }
        });

        // Scrolling is turned off for the form list.
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setScrollEnable(false);
        mListView.setSelector(new ColorDrawable(0));
        mListView.setupData(buildFormViewData());
        mListView.setOnItemClickListener(this);
        mPublish = (Button) findViewById(R.id.publish_button);
        mPublish.setOnClickListener(this);
        mTopImg = (ImageView) findViewById(R.id.to_top);
        mTopImg.setOnClickListener(this);
        mEditTextTitle = (EditText) findViewById(R.id.edittext_title);//标题
        mEditTextContent = (EditText) findViewById(R.id.edittext_content);//正文
        mLinearLayoutAllView = (LinearLayout) findViewById(R.id.linearlayout_activity_all);//底部View

        // Restores a draft carried in mDataResult. A non-empty saved value overwrites the form
        // field, and an empty one leaves the field as it is.
        if (mDataResult != null) {
            if (mDataResult.getItemsCount() > 0) {
                mIsEditRelease = mDataResult.detailinfo.getBool("mIsEdit");
                if (!TextUtils.isEmpty(mDataResult.detailinfo.getString("title"))) {
                    mEditTextTitle.setText(mDataResult.detailinfo.getString("title"));
                }
                if (!TextUtils.isEmpty(mDataResult.detailinfo.getString("messageContent"))) {
                    mEditTextContent.setText(mDataResult.detailinfo.getString("messageContent"));
                }
                // A stored "top" of 0 unpins. Any other value pins.
                if (mDataResult.detailinfo.getInt("top") == 0) {
                    mTopImg.setImageDrawable(getResources().getDrawable(R.drawable.close_icon));
                    TO_TOP_FLAG = false;
                } else {
                    mTopImg.setImageDrawable(getResources().getDrawable(R.drawable.open_icon));
                    TO_TOP_FLAG = true;
                }
                String startDateStr = mDataResult.detailinfo.getString("startDateStr");
                if (!TextUtils.isEmpty(startDateStr)) {
                    mFormData.setString("startDateStr", startDateStr);
                }
                String endDateStr = mDataResult.detailinfo.getString("endDateStr");
                if (!TextUtils.isEmpty(endDateStr)) {
                    mFormData.setString("endDateStr", endDateStr);
                }
                String enrollEndDateStr = mDataResult.detailinfo.getString("enrollEndDateStr");
                if (!TextUtils.isEmpty(enrollEndDateStr)) {
                    mFormData.setString("enrollEndDateStr", enrollEndDateStr);
                }
                String address = mDataResult.detailinfo.getString("address");
                if (!TextUtils.isEmpty(address)) {
                    mFormData.setString("address", address);
                }
                String headCount = mDataResult.detailinfo.getString("headCount");
                if (!TextUtils.isEmpty(headCount)) {
                    mFormData.setString("headCount", headCount);
                }

                // The rows are rebuilt because the form values have just changed.
                mListView.setupData(buildFormViewData());
                // The add tile is appended only while there are fewer than 15 entries. For
                // example, 14 photos become 15 entries with the tile, and 15 photos get no tile.
                if (mDataResult.getItemsCount() < 15) {
                    DataItem dataItem = new DataItem();
                    dataItem.setBool("isAdd", true);
                    mDataResult.addItem(dataItem);
                }
                mDataGridView.setupData(mDataResult);
            } else {
                // An empty list is reset so that the grid shows only the add tile.
                mDataResult.clear();
                DataItem dataItem = new DataItem();
                dataItem.setBool("isAdd", true);
                mDataResult.addItem(dataItem);
                mDataGridView.setupData(mDataResult);
            }
        } else {
            mDataResult = new DataResult();
            DataItem dataItem = new DataItem();
            dataItem.setBool("isAdd", true);
            mDataResult.addItem(dataItem);
            mDataGridView.setupData(mDataResult);
        }

        // In edit mode the loading view stays until getClassActivityInfo succeeds. Otherwise the
        // form is shown at once.
        if (mIsEdit) {
            new getClassActivityInfo().execute();
        } else {
            mListView.setupData(buildFormViewData());
            mLoadingTextView.setVisibility(View.GONE);
            mLinearLayoutAllViews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the form keys with mFormData before any row or restore reads them.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("address", 0);
        mFormData.bindSaveKey("startDateStr", 0);
        mFormData.bindSaveKey("endDateStr", 0);
        mFormData.bindSaveKey("enrollEndDateStr", 0);
        mFormData.bindSaveKey("headCount", 0);
        mFormData.bindSaveKey("rang", 0);
    }

    /**
     * Builds the five form rows in a fixed order: place, start, end, sign-up deadline and head
     * count. Each row takes its current value from mFormData. onItemClick picks a row by the title
     * string resource given here.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        FormItemUtil.with(mFormData)
                .formKey("address")
                .hint("请选择活动地点")
                .top10Dp(true)
                .title(R.string.classcircle_edit_activity_place)
                .value(mFormData.getFormValue("address"))
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
                .hasArrow(true).into(result);

        FormItemUtil.with(mFormData)
                .formKey("startDateStr")
                .hint("请选择活动开始时间")
                .title(R.string.classcircle_edit_activity_start)
                .value(mFormData.getFormValue("startDateStr"))
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
                .hasArrow(true).into(result);

        FormItemUtil.with(mFormData)
                .formKey("endDateStr")
                .hint("请选择活动结束时间")
                .title(R.string.classcircle_edit_activity_end)
                .value(mFormData.getFormValue("endDateStr"))
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
                .hasArrow(true).into(result);

        FormItemUtil.with(mFormData)
                .formKey("enrollEndDateStr")
                .hint("请选择报名截止时间")
                .title(R.string.classcircle_edit_activity_close)
                .value(mFormData.getFormValue("enrollEndDateStr"))
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
                .hasArrow(true).into(result);

        FormItemUtil.with(mFormData)
                .formKey("headCount")
                .hint("0")
                .title(R.string.classcircle_edit_activity_people_count)
                .value(mFormData.getFormValue("headCount"))
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
                .hasArrow(true).into(result);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the publish button and the pin toggle. The toggle flips TO_TOP_FLAG and swaps the
     * toggle image.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.publish_button) {
            submit();
        } else if (viewId == R.id.to_top) {
            if (TO_TOP_FLAG) {
                TO_TOP_FLAG = false;
                mTopImg.setImageResource(R.drawable.publish_choose_normal_bg);
            } else {
                TO_TOP_FLAG = true;
                mTopImg.setImageResource(R.drawable.publish_choose_selected_bg);

            }
        }
    }

    /*************************************
     submit() -->
     *发布按钮的执行方法*
     *************************************
     */
    private void submit() {


        // Edit path. It sends the existing id and class, only the images uploaded in this session
        // (mPicPath), and dates normalised by getCalendarByInintData.
        if (mIsEditRelease) {//编辑活动
            DataItem postItem = mFormData.getPostItem();

            String path = mPicPath;
            postItem.setString("imgUrls", path);
            postItem.setString("userToken", UserInfo.getUserToken());
            postItem.setString("userId", UserInfo.getUserToken());
            postItem.setString("id", mId);
            postItem.setString("classId", mClassId);
            postItem.setString("headCount", mFormData.getFormValue("headCount"));
            postItem.setString("title", mEditTextTitle.getText().toString());
            postItem.setString("messageContent", mEditTextContent.getText().toString());

            // getCalendarByInintData turns an empty value into the current time, so the empty-date
            // checks below see a formatted string on this path.
            String startTime = mFormData.getFormValue("startDateStr");
            startTime = getCalendarByInintData(startTime);
            postItem.setString("startDateStr", startTime);

            String endTime = mFormData.getFormValue("endDateStr");
            endTime = getCalendarByInintData(endTime);
            postItem.setString("endDateStr", endTime);

            String enrollTime = mFormData.getFormValue("enrollEndDateStr");
            enrollTime = getCalendarByInintData(enrollTime);
            postItem.setString("enrollEndDateStr", enrollTime);

            postItem.setString("address", mFormData.getFormValue("address"));
            postItem.setInt("type", 2);
            postItem.setString("rank", TO_TOP_FLAG ? "1" : "0");
            // The checks run in order, and only the first failure is shown. Body text or images
            // are needed, then title, place, the three dates and head count. The date rules come
            // last.
            if (TextUtils.isEmpty(postItem.getString("messageContent")) && TextUtils.isEmpty(postItem.getString("imgUrls"))) {
                Tips.showTips("请输入正文或者添加图片");
            } else if (TextUtils.isEmpty(postItem.getString("title"))) {
                Tips.showTips("请输入活动标题");
            } else if (TextUtils.isEmpty(postItem.getString("address"))) {
                Tips.showTips("请输入活动地点");
            } else if (TextUtils.isEmpty(postItem.getString("startDateStr"))) {
                Tips.showTips("请选择活动开始时间");
            } else if (TextUtils.isEmpty(postItem.getString("endDateStr"))) {
                Tips.showTips("请选择活动结束时间");
            } else if (TextUtils.isEmpty(postItem.getString("enrollEndDateStr"))) {
                Tips.showTips("请选择活动截止时间");
            } else if (TextUtils.isEmpty(postItem.getString("headCount"))) {
                Tips.showTips("请输入活动人数");
            } else if (!ActivityTimeIsTrue(postItem.getString("startDateStr"), postItem.getString("endDateStr"), postItem.getString("enrollEndDateStr"))) {
                new EditActivityOrNewsActivityTask(postItem, new TaskCallBack() {
                    @Override
                    public void onTaskFinished(DataResult dataResult) {
                        if (dataResult.hasError) {
                            Tips.showTips(dataResult.message);
                        } else {
                            // On success the management list is marked for refresh before this
                            // screen closes.
                            ClassCircleActivitiesManageListActivity.setDataNeedRefresh();
                            finish();
                        }
                    }
                }).execute();
            }
        } else {//否则，新建活动
            // Create path. The keyboard is hidden first, and the image list comes from
            // getImageUrl, which also sets mFristImageUrl before it is read as "img".
            hideSoftInput(CopyClassCircleNewOrEditActivity.this);
            DataItem postItem = mFormData.getPostItem();

            String path = getImageUrl(mDataResult);
            postItem.setString("imgUrls", path);
            postItem.setString("img", mFristImageUrl);

            postItem.setString("title", mEditTextTitle.getText().toString());
            postItem.setString("messageContent", mEditTextContent.getText().toString());
            postItem.setInt("type", 2);
            postItem.setString("rank", TO_TOP_FLAG ? "1" : "0");
            postItem.setString("classId", mClassId);


            if (TextUtils.isEmpty(postItem.getString("messageContent")) && TextUtils.isEmpty(postItem.getString("imgUrls"))) {
                Tips.showTips("请输入正文或添加图片");
            } else if (TextUtils.isEmpty(postItem.getString("title"))) {
                Tips.showTips("请输入活动标题");
            } else if (TextUtils.isEmpty(postItem.getString("address"))) {
                Tips.showTips("请输入活动地点");
            } else if (TextUtils.isEmpty(postItem.getString("startDateStr"))) {
                Tips.showTips("请选择活动开始时间");
            } else if (TextUtils.isEmpty(postItem.getString("endDateStr"))) {
                Tips.showTips("请选择活动结束时间");
            } else if (TextUtils.isEmpty(postItem.getString("enrollEndDateStr"))) {
                Tips.showTips("请选择活动截止时间");
            } else if (TextUtils.isEmpty(postItem.getString("headCount"))) {
                Tips.showTips("请输入活动人数");
            } else if (!ActivityTimeIsTrue(postItem.getString("startDateStr"), postItem.getString("endDateStr"), postItem.getString("enrollEndDateStr"))) {
                // ReleaseClassCircleActivityTask shows its own error message and calls this
                // callback only on success.
                new ReleaseClassCircleActivityTask(postItem, new TaskCallBack() {
                    @Override
                    public void onTaskFinished(DataResult dataResult) {
                        if (dataResult.hasError) {
                            Tips.showTips(dataResult.message);
                        } else {
                            Tips.showTips(dataResult.message);
                            ClassCircleActivitiesManageListActivity.setDataNeedRefresh();
                            finish();
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * Posts the hide request to the UI thread. It uses this activity's window token whatever
     * activity is passed in.
     */
    public void hideSoftInput(final Activity mActivity) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Opens the editor that matches the tapped row. The row is identified by comparing util.ID()
     * with the title resources used in buildFormViewData. Each editor writes its result into
     * mFormData and rebuilds the rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FormItem util = FormItemUtil.with(mListView.getDataItem(position));
        if (util.ID() == R.string.classcircle_edit_activity_place) {
            final FormPopupWindow popupPlace = new FormPopupWindow();
            popupPlace.inputText(mFormData.getFormValue("address"))
                    .inputHintText("请输入本次活动地点")
                    .title("本次活动地点")
                    .ok("确定")
                    .cancel("取消")
                    .onOK(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The typed text is stored even when it is empty. submit rejects an
                            // empty place later.
                            mFormData.setString("address", popupPlace.inputText());
                            mListView.setupData(buildFormViewData());
                            popupPlace.dismiss();
                        }
                    })
                    .onCancel(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupPlace.dismiss();
                        }
                    })
                    .showInView(mLinearLayoutAllView);

        } else if (util.ID() == R.string.classcircle_edit_activity_start) {
            // If a start time is already set, the picker is opened on that value. Otherwise the
            // default constructor is used.
            if (!TextUtils.isEmpty(mFormData.getFormValue("startDateStr"))) {
                DayAndTimePickDialogUtil dayAndTimePickDialogUtilStart = new DayAndTimePickDialogUtil(this, 3, mFormData.getFormValue("startDateStr"), new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("startDateStr", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                dayAndTimePickDialogUtilStart.showPopup(mLinearLayoutAllView);
            } else {
                DayAndTimePickDialogUtil dayAndTimePickDialogUtilStart = new DayAndTimePickDialogUtil(this, new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("startDateStr", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                dayAndTimePickDialogUtilStart.showPopup(mLinearLayoutAllView);
            }

        } else if (util.ID() == R.string.classcircle_edit_activity_end) {
            if (!TextUtils.isEmpty(mFormData.getFormValue("endDateStr"))) {
                DayAndTimePickDialogUtil dayAndTimePickDialogUtilStart = new DayAndTimePickDialogUtil(this, 3, mFormData.getFormValue("endDateStr"), new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("endDateStr", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                dayAndTimePickDialogUtilStart.showPopup(mLinearLayoutAllView);
            } else {
                DayAndTimePickDialogUtil dayAndTimePickDialogUtilEnd = new DayAndTimePickDialogUtil(this, new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("endDateStr", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                dayAndTimePickDialogUtilEnd.showPopup(mLinearLayoutAllView);
            }
        } else if (util.ID() == R.string.classcircle_edit_activity_close) {
            if (!TextUtils.isEmpty(mFormData.getFormValue("enrollEndDateStr"))) {
                DayAndTimePickDialogUtil dayAndTimePickDialogUtilStart = new DayAndTimePickDialogUtil(this, 3, mFormData.getFormValue("enrollEndDateStr"), new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("enrollEndDateStr", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                dayAndTimePickDialogUtilStart.showPopup(mLinearLayoutAllView);
            } else {
                DayAndTimePickDialogUtil dayAndTimePickDialogUtilClose = new DayAndTimePickDialogUtil(this, new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("enrollEndDateStr", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                dayAndTimePickDialogUtilClose.showPopup(mLinearLayoutAllView);
            }

        } else if (util.ID() == R.string.classcircle_edit_activity_people_count) {
            final FormPopupWindow popupCount = new FormPopupWindow();
            // The head count popup is set to number input before it is shown.
            popupCount.setEditTextNumber();
            popupCount.inputText(mFormData.getFormValue("headCount"))
                    .inputHintText("请输入本次活动人数")
                    .title("本次活动人数")
                    .ok("确定")
                    .cancel("取消")
                    .onOK(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFormData.setString("headCount", popupCount.inputText());
                            mListView.setupData(buildFormViewData());
                            popupCount.dismiss();
                        }
                    })
                    .onCancel(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupCount.dismiss();
                        }
                    })
                    .showInView(mLinearLayoutAllView);
        }
    }


    /**
     * Parses the value, or uses the current time when it is empty. It reformats the time as
     * year-month-day hour:minute without zero padding. The month gets 1 added because
     * Calendar.MONTH counts from zero. For example, 9 hours and 5 minutes comes out as "9:5".
     */
    private String getCalendarByInintData(String initDateTime) {
        Date date;
        if (TextUtils.isEmpty(initDateTime)) {
            date = new Date();
        } else {
            date = StrUtil.toDate(initDateTime);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        int month = calendar.get(Calendar.MONTH) + 1;
        String dateStr = calendar.get(Calendar.YEAR) + "-" + month + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        return dateStr;
    }

    /**
     * Same input rules as getCalendarByInintData, but returns the Date itself. An empty value
     * becomes the current time.
     */
    private Date getDate(String initDateTime) {
        Date date;
        if (TextUtils.isEmpty(initDateTime)) {
            date = new Date();
        } else {
            date = StrUtil.toDate(initDateTime);
        }
        return date;
    }

    /*************************************
     ActivityTimeIsTrue(String, String, String) -->
     *活动时间逻辑的判定*
     *************************************
     */
    private boolean ActivityTimeIsTrue(String startTime, String endTime, String enrollTime) {
        // Returns true as soon as a rule fails and shows that rule's message. Start may be at most
        // 5 * 60 * 1000 = 300000 ms, or five minutes, in the past. Start must not be after end,
        // and the sign-up deadline must not be after start. Equal times pass. An empty value
        // counts as now.
        Date curDate = new Date(System.currentTimeMillis());
        Date startDate = getDate(startTime);
        Date endDate = getDate(endTime);
        Date enrollDate = getDate(enrollTime);
        if (curDate.getTime() - startDate.getTime() > 5 * 60 * 1000) {
            Tips.showTips(this, "活动开始时间不能早于今天!");
            return true;
        }
        if (startDate.getTime() > endDate.getTime()) {
            Tips.showTips(this, "活动开始时间不能晚于活动结束时间!");
            return true;
        }
        if (enrollDate.getTime() > startDate.getTime()) {
            Tips.showTips(this, "活动报名截止时间不能晚于活动开始时间!");
            return true;
        }
        return false;
    }

    /**
     * 获取唯一图片链接地址
     */
    private String getImageUrl(DataResult dataResult) {
        String imageUrlAll = "";
        if (dataResult.getItemsCount() > 0) {
            for (int i = 0; i < dataResult.getItemsCount(); i++) {
                boolean isCunZai = true;
                String strUrl = dataResult.getItem(i).getString("imgUrl");
                if (!TextUtils.isEmpty(strUrl)) {
                    for (int j = 0; j < mIsCunZai.size(); j++) {
                        if (mIsCunZai.get(j).equals(strUrl)) {
                            isCunZai = false;
                        }
                    }
                    if (isCunZai) {
                        if (i == dataResult.getItemsCount() - 1) {
                            imageUrlAll += strUrl;
                        } else {
                            imageUrlAll += (strUrl + ",");
                        }
                    }
                    if (i == 0) {
                        mFristImageUrl = strUrl;
                    }
                }
            }
        }
        return imageUrlAll;
    }


    /**
     * 添加图片任务
     */
    private class ImageAddTask extends ProgressTipsTask {
        private String mAddLocalPath;
        private int mPos;

        public ImageAddTask(String addLocalPath, int pos) {
            super("图片上传中，请稍候...");
            mAddLocalPath = addLocalPath;
            mPos = pos;

        }

        @Override
        protected DataResult doInBackground(String... params) {
            // The last argument is passed as false, and the related-activity image store constant
            // is used.
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_ACTIVITY, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult dataResult) {
            if (!dataResult.hasError) {
                mDataResult.getItem(mPos).setString("imgUrl", dataResult.detailinfo.getString("imgUrl"));
                // In edit mode the new URL is also appended, with a trailing comma, to mPicPath,
                // which becomes "imgUrls" when the edit is saved.
                if (mDataResult.detailinfo.getBool("mIsEdit")) {
                    mPicPath += (dataResult.detailinfo.getString("imgUrl") + ",");
                }
            } else {
                // A failed upload keeps the local path in that item, but it still counts toward
                // finishing.
                Tips.showTips(dataResult.message);
            }
            // The counter is decremented on success and on failure, so the screen is built after
            // the last task ends in either way.
            if (--mPendingUploads == 0) {
                initView();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled upload also counts as finished, so initView is not left waiting.
            if (--mPendingUploads == 0) {
                initView();
            }
        }
    }

    /**
     * 发布新活动
     */
    private class ReleaseClassCircleActivityTask extends ProgressTipsTask {
        private TaskCallBack mCallback = null;
        private DataItem mPostItem;

        public ReleaseClassCircleActivityTask(DataItem postItem, TaskCallBack callBack) {
            mPostItem = postItem;
            mCallback = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected DataResult doInBackground(String... arg0) {
            return ApiClassGroup.saveClassGroupActivity(mPostItem);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            if (!data.hasError) {
                mCallback.onTaskFinished(data);
            } else {
                Tips.showTips(data.message);
            }
        }
    }

    /**
     * 获取要编辑的活动信息
     */
    private class getClassActivityInfo extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.getClassActivityInfo(mId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (result.hasError) {
                Tips.showTips(result.message);
                finish();
            } else {
                DataItem dataItem = result.detailinfo;
                if (dataItem != null) {
                    mEditTextTitle.setText(dataItem.getString("title"));
                    mEditTextContent.setText(dataItem.getString("messageContent"));

                    // A server "rank" of 0 means not pinned. Any other value pins the activity.
                    if (dataItem.getInt("rank") == 0) {
                        mTopImg.setImageDrawable(getResources().getDrawable(R.drawable.close_icon));
                        TO_TOP_FLAG = false;
                    } else {
                        mTopImg.setImageDrawable(getResources().getDrawable(R.drawable.open_icon));
                        TO_TOP_FLAG = true;
                    }
                    // The stored picture URLs are remembered in mIsCunZai so that getImageUrl
                    // excludes them from a later save.
                    DataItemArray dataItemArrayPraises = dataItem.getDataItemArray("pic");
                    if (dataItemArrayPraises != null) {
                        for (int i = 0; i < dataItemArrayPraises.size(); i++) {
                            DataItem dataItemUrl = dataItemArrayPraises.getItem(i);
                            mIsCunZai.add(dataItemUrl.getString("imgUrl"));
                        }
                    }
                    // The photo list is replaced by the stored pictures, and each item is flagged
                    // "mIsEdit". The add tile and the grid refresh happen only when there are
                    // between 1 and 14 pictures.
                    mDataResult.clear();
                    if (dataItemArrayPraises != null && dataItemArrayPraises.size() > 0) {
                        mImagesData.clear();
                        mImagesData = dataItemArrayPraises;
                        mDataResult.append(mImagesData);
                        mDataResult.setAllItemsToBooleanValue("mIsEdit", true);
                        if (mDataResult.getItemsCount() > 0 && mDataResult.getItemsCount() < 15) {
                            DataItem dataItemAdd = new DataItem();
                            dataItemAdd.setBool("isAdd", true);
                            mDataResult.addItem(dataItemAdd);
                            mDataGridView.setupData(mDataResult);
                        }
                    }

                    // The stored dates are normalised to the unpadded form. An empty stored date
                    // becomes the current time.
                    String startDateStr = getCalendarByInintData(dataItem.getString("startDateStr"));
                    mFormData.setString("startDateStr", startDateStr);

                    String endDateStr = getCalendarByInintData(dataItem.getString("endDateStr"));
                    mFormData.setString("endDateStr", endDateStr);

                    String enrollEndDateStr = getCalendarByInintData(dataItem.getString("enrollEndDateStr"));
                    mFormData.setString("enrollEndDateStr", enrollEndDateStr);
                    mFormData.setString("address", dataItem.getString("address"));
                    mFormData.setString("headCount", dataItem.getString("headCount"));
                    // From here on, submit takes the edit branch.
                    mIsEditRelease = true;
                    mListView.setupData(buildFormViewData());
                    mLoadingTextView.setVisibility(View.GONE);
                    mLinearLayoutAllViews.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
