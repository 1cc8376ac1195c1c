/*
 * Lets the user compose a post of text plus either several pictures or one short video, and sends
 * it as a class post, a feedback entry or a task reply. The static launchers put the mode
 * ("sendType") and the "home" and "feekback" flags in the extras, which onInitParams reads before
 * setupViews builds the matching layout. In picture mode the multi-picture view reports its list,
 * which is joined into mPicPath. In video mode the recorder result comes back through
 * onActivityResult, the file is uploaded through the shared MediaService, and onUploadComplete
 * starts ImageAddTask to upload the thumbnail. The send button checks that the mode's media is
 * present and then runs one of the three save tasks, each of which finishes the page on success.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskDetailForStudentActivity;
import com.zalvoria.libsv2.page.classcircle.view.ClassCircleIssueMutilPicView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.MineFeedbackActivity;
import com.zalvoria.libsv2.util.AppMainForBoth;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.util.qupai.common.Contant;
import com.zalvoria.libsv2.util.qupai.common.RequestCode;
import com.zalvoria.libsv2.util.qupai.result.RecordResult;
import com.zalvoria.libsv2.util.qupai.utils.AppGlobalSetting;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ClassCircleIssuePicActivity extends KwbBaseActivity implements View.OnClickListener {

    private EditText mIssueText;

    private ClassCircleIssueMutilPicView mIssuePicView;

    private CheckBox mSwitchSynch;

    private RelativeLayout mVideoLayout;

    private ImageView mVideoImage;

    private ImageView mVideoImageDelete;

    private ImageView mVideoImageAdd;

    private String mClassId;

    /**
     * Every launcher here puts PIC or VIDEO under "sendType", and onInitParams overwrites this
     * default with that extra.
     */
    private int mSaveType = 1;

    /**
     * "1" while the synch checkbox is checked and "2" after it is unchecked; it keeps "1" until
     * the box is toggled, and only SaveTaskMsg sends it.
     */
    private String mFlag="1";

    /**
     * Comma-joined picture list from the multi-picture view; while it is empty, sending in picture
     * mode stops with a tip.
     */
    private String mPicPath;

    /**
     * URL of the uploaded video, set in onUploadComplete and cleared by the delete button; sending
     * in video mode requires it.
     */
    private String mVideoPath;

    /**
     * Server URL of the video thumbnail, set by ImageAddTask; in video mode it is sent in place of
     * the picture list, and it stays null if the thumbnail upload has not finished or failed,
     * since the send check looks only at mVideoPath.
     */
    private String mVideoHttpPicPath;

    /**
     * Local path of the thumbnail, taken from thum[0] when the video upload completes.
     */
    private String mVideoLocalPicPath;

    private String mTaskId;

    /**
     * When true, sending goes to saveClassMsg, ahead of the feedback and task targets, and the
     * synch row is hidden.
     */
    private boolean mIsHome = false;

    /**
     * When true and mIsHome is false, sending goes to addFeedback; it also hides the synch row and
     * picks the feedback title when there is no task id.
     */
    private boolean mIsFeekBack = false;

    public static final int PIC = 1;

    public static final int VIDEO = 2;

    /**
     * Thumbnail paths from the latest recording result; stored before the upload starts so
     * onUploadComplete can read its first entry.
     */
    String[] thum;

    private LinearLayout mLinearLayoutTongBu;

    /**
     * Opens the page in picture mode without a "feekback" extra, so onInitParams reads that flag
     * as false.
     */
    public static void showPic(Activity activity, String mClassId, String mTaskId, boolean bol){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",mClassId);
        bundle.putString("taskId",mTaskId);
        bundle.putInt("sendType", PIC);
        bundle.putBoolean("home", bol);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleIssuePicActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the page in picture mode with the feedback flag given explicitly.
     */
    public static void showPic(Activity activity, String mClassId, String mTaskId, boolean bol,boolean feekback){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",mClassId);
        bundle.putString("taskId",mTaskId);
        bundle.putBoolean("feekback", feekback);
        bundle.putInt("sendType", PIC);
        bundle.putBoolean("home", bol);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleIssuePicActivity.class);
        activity.startActivity(intent);
    }
    /**
     * Opens the page in video mode with the feedback flag given explicitly.
     */
    public static void showVideo(Activity activity, String mClassId, String mTaskId, boolean bol,boolean feekback){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",mClassId);
        bundle.putString("taskId",mTaskId);
        bundle.putInt("sendType", VIDEO);
        bundle.putBoolean("feekback", feekback);
        bundle.putBoolean("home", bol);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleIssuePicActivity.class);
        activity.startActivity(intent);
    }
    /**
     * Opens the page in video mode without a "feekback" extra, so the feedback flag reads as
     * false.
     */
    public static void showVideo(Activity activity, String mClassId, String mTaskId, boolean bol){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",mClassId);
        bundle.putString("taskId",mTaskId);
        bundle.putInt("sendType", VIDEO);
        bundle.putBoolean("home", bol);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleIssuePicActivity.class);
        activity.startActivity(intent);
    }

    /**
     * In picture mode every result goes to the multi-picture view; in any other mode only a
     * recorder result (RECORDE_SHOW) with data is handled, and it starts the video upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if (mSaveType == PIC) {
            mIssuePicView.onActivityResult(requestCode, resultCode, data);
        } else {
            if (null == data || requestCode != (RequestCode.RECORDE_SHOW)) {
                return;
            }

            final RecordResult result = new RecordResult(data);
            String path = result.getPath();

            thum = result.getThumbnail();
            if(TextUtils.isEmpty(path)){
                Toast.makeText(this, "请选择视频", Toast.LENGTH_LONG).show();
                return;
            }


            // A random UUID gives each upload its own alias, for example "video_" followed by the
            // UUID text.
            String title = "video_" + StringUtils.getUUID();


            // The tag is the milliseconds since boot as text, taken at the moment the upload
            // starts.
            UploadOptions options = new UploadOptions.Builder()
                    .tag(String.valueOf(SystemClock.elapsedRealtime()))
                    .aliases(title).build();

            // The listener passed here is the one initUpload created in setupViews for video mode;
            // its callbacks drive the waiting tip, the preview and the thumbnail upload.
            MediaService service = AppMainForBoth.mediaService;
            service.upload(new File(path), "kwbandroid", options, mListener);

        }
    }




    /**
     * A missing extra reads as null, 0 or false; the four-argument launchers omit "feekback", so
     * mIsFeekBack stays false for them.
     */
    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString("classId");
        mSaveType = bundle.getInt("sendType");
        mTaskId = bundle.getString("taskId");
        mIsHome = bundle.getBoolean("home");
        mIsFeekBack=bundle.getBoolean("feekback");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.class_circle_issue_pic_activity);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // initView must run first because the listeners set below use the views it looks up.
        initView();

        mSwitchSynch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mFlag="1";
                }else{
                    mFlag="2";
                }
            }
        });

        mIssuePicView.setmOnPicResultListener(new ClassCircleIssueMutilPicView.onPicResultListener() {
            @Override
            public void returnPicResult(ArrayList picList) {
                // The list's text form has its brackets and spaces removed, so [/a/1.jpg,
                // /a/2.jpg] becomes "/a/1.jpg,/a/2.jpg" and an empty list gives "", which blocks
                // sending; spaces inside an entry are removed as well.
                mPicPath = picList.toString().replace("[", "").replace("]", "").replace(" ", "");

            }
        });

        // Video mode starts with only the add button showing; the preview and delete button appear
        // after an upload completes, and the upload listener is created only in this mode.
        if (mSaveType == VIDEO) {
            mIssuePicView.setVisibility(View.GONE);
            mVideoImageAdd.setVisibility(View.VISIBLE);
            mVideoImageDelete.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.VISIBLE);
            mVideoImage.setVisibility(View.GONE);
            initUpload();
        } else {
            mIssuePicView.setVisibility(View.VISIBLE);
            mVideoLayout.setVisibility(View.GONE);
        }

        mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time; empty text is not checked, so a post may carry
                // media only.
                String contentStr = mIssueText.getText().toString();

                String gatherPicPath;
                if (mSaveType == PIC) {
                    if (TextUtils.isEmpty(mPicPath)) {
                        Tips.showTips("请选择图片");
                        return;
                    }
                    gatherPicPath = mPicPath;
                } else {
                    if (TextUtils.isEmpty(mVideoPath)) {
                        Tips.showTips("请重拍视频");
                        return;
                    }
                    // In video mode the picture field carries the thumbnail URL and the video URL
                    // goes in its own argument.
                    gatherPicPath = mVideoHttpPicPath;
                }
                // Target order: home first, then feedback, then task reply; only the task reply
                // sends mFlag.
                if(mIsHome){
                    new saveClassMsg(mClassId,gatherPicPath,mVideoPath,mSaveType,contentStr,mTaskId).execute();
                }else{

                    if(mIsFeekBack){
                        new addFeedback(contentStr, gatherPicPath, mVideoPath, mSaveType).execute();

                    }else {
                        new SaveTaskMsg(mClassId, gatherPicPath, mVideoPath, mSaveType, contentStr, mTaskId,mFlag).execute();
                    }}
            }
        });

    }
    /**
     * The title shows the task heading whenever a task id is present; without one it shows the
     * feedback or class-circle heading.
     */
    private void initView() {
        if(TextUtils.isEmpty(mTaskId)){
            if(mIsFeekBack){
                mTopTitleView.setTitle("意见反馈");
            }else {
                mTopTitleView.setTitle("班级圈");
            }
        }else{
            mTopTitleView.setTitle("共育任务");
        }
        mLinearLayoutTongBu=(LinearLayout)findViewById(R.id.linearlayout_tongbu);
        // The synch row is shown only for task replies, the only target that sends mFlag; both
        // operands are booleans, so the non-short-circuit | gives the same result as ||.
        if(mIsHome|mIsFeekBack){
            mLinearLayoutTongBu.setVisibility(View.GONE);
        }
        else {
            mLinearLayoutTongBu.setVisibility(View.VISIBLE);
        }
        mTopTitleView.setRightButtonText("发送");
        mIssueText = (EditText) findViewById(R.id.class_circle_issue_text);
        mIssuePicView = (ClassCircleIssueMutilPicView) findViewById(R.id.class_circle_issue_pic_view);
        mSwitchSynch = (CheckBox) findViewById(R.id.class_circle_issue_synch_weixin);

        mVideoLayout = (RelativeLayout) findViewById(R.id.video_preview_layout);
        mVideoImage = (ImageView) findViewById(R.id.grid_item_image);
        mVideoImageAdd = (ImageView) findViewById(R.id.grid_item_image_add);
        mVideoImageAdd.setOnClickListener(this);
        mVideoImageDelete = (ImageView) findViewById(R.id.item_delete);

        mVideoImageDelete.setOnClickListener(this);
    }

    /**
     * Shows a toast if the recorder service is unavailable; otherwise it configures a session
     * (duration limit, bitrate, watermark, importer and editor page) and opens the recorder, whose
     * result returns through onActivityResult with RECORDE_SHOW.
     */
    private void startRecordShortVideo() {
        QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);
        if (qupaiService == null) {
            Toast.makeText(this, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
        } else {
            VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                    .setOutputDurationLimit(Contant.DEFAULT_DURATION_LIMIT)
                    .setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
                    .setHasImporter(true)
                    .setWaterMarkPath(Contant.WATER_MARK_PATH)
                    .setWaterMarkPosition(-1)
                    .setHasEditorPage(true)
                    .build();
            qupaiService.initRecord(info);
            AppGlobalSetting sp_user = new AppGlobalSetting(this.getApplicationContext());
            // This stored flag defaults to true, so the first call passes true; it is saved as
            // false right after the page is opened, so every later call passes false.
            Boolean value = sp_user.getBooleanGlobalItem(
                    "Qupai_has_video_exist_in_user_list_pref", true);
            // Failures to open the recorder appear only as a toast that shows the message and
            // code.
            qupaiService.showRecordPage(this, RequestCode.RECORDE_SHOW, value, new FailureCallback() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    Toast.makeText(ClassCircleIssuePicActivity.this, "onFailure:" + msg + "CODE" + errorCode, Toast.LENGTH_LONG).show();
                }
            });
            sp_user.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
        }
    }

    /**
     * Null until initUpload runs, which happens only in video mode.
     */
    public UploadListener mListener;

    /**
     * Each terminal callback (failed, complete, cancelled) hides the waiting tip that onUploading
     * shows.
     */
    private void initUpload() {
        mListener = new UploadListener() {
            @Override
            public void onUploading(UploadTask uploadTask) {
                Tips.showWaitingTips("正在上传");
            }

            @Override
            public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
                Tips.hiddenWaitingTips();
                Tips.showTips("短视频上传失败");
            }

            @Override
            public void onUploadComplete(UploadTask uploadTask) {
                Tips.hiddenWaitingTips();
                // The first recorded thumbnail becomes the local preview path, and the returned
                // URL becomes the video to send.
                mVideoLocalPicPath = thum[0];
                mVideoPath = uploadTask.getResult().url;

                mVideoImageDelete.setVisibility(View.VISIBLE);
                mVideoLayout.setVisibility(View.VISIBLE);
                mVideoImage.setVisibility(View.VISIBLE);
                mVideoImageAdd.setVisibility(View.GONE);

                // The thumbnail is uploaded separately; until ImageAddTask succeeds,
                // mVideoHttpPicPath keeps its previous value.
                new ImageAddTask(mVideoLocalPicPath).execute();
            }

            @Override
            public void onUploadCancelled(UploadTask uploadTask) {
                Tips.hiddenWaitingTips();
                Tips.showTips("取消上传");
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Blocks the tapped view for 300 ms so a quick double tap cannot open the recorder twice.
        ButtonBlockUtil.block300ms(v);
        int viewId = v.getId();
        if (viewId == R.id.grid_item_image_add) {
            startRecordShortVideo();
        } else if (viewId == R.id.item_delete) {
            // Deleting restores the add button and clears all three video paths, so sending is
            // refused until a new video is uploaded.
            mVideoImageDelete.setVisibility(View.GONE);
            mVideoImage.setVisibility(View.GONE);
            mVideoImageAdd.setVisibility(View.VISIBLE);

            mVideoHttpPicPath = null;
            mVideoLocalPicPath = null;
            mVideoPath = null;
        }
    }

    /**
     * Uploads the local thumbnail with ApiUpload.getImageUrl, shows the result message in either
     * case, and on success stores the returned "imgUrl" and loads it into the preview as a 48 dp
     * center-cropped square.
     */
    private class ImageAddTask extends ProgressTipsTask {
        private String mAddLocalPath;

        public ImageAddTask(String localPath) {
            mAddLocalPath = localPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_SQUARE, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                mVideoHttpPicPath = result.detailinfo.getString("imgUrl");
                Picasso.with(ClassCircleIssuePicActivity.this)
                        .load(mVideoHttpPicPath)
                        .resize(DeviceUtil.dip2px(48.0F), DeviceUtil.dip2px(48.0F))
                        .centerCrop()
                        .placeholder(R.drawable.common_image_square_placeholder)
                        .error(R.drawable.common_image_square_placeholder_error)
                        .into(mVideoImage);

                mVideoImageDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the values captured at click time, so changes to the activity's fields after sending
     * do not alter this request. On success it marks the student task detail page and the
     * class-circle home page for refresh and closes this page; on error it shows the message and
     * the page stays open for another try.
     */
    private class SaveTaskMsg extends ProgressTipsTask {

        private String mClassId;

        private String mUrls;

        private String mVideoUrl;

        private int mType;

        private String mContent;

        private String mTaskId;

        private String mFlag;

        public SaveTaskMsg(String classId,String urls, String videoUrl, int type, String content,String taskId,String flag){
            mClassId = classId;
            mUrls = urls;
            mVideoUrl = videoUrl;
            mType = type;
            mContent = content;
            mTaskId=taskId;
            mFlag=flag;

        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.saveTaskMsg(mClassId, mUrls, mVideoUrl, mType, mContent,mTaskId,mFlag);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                ClassCircleTaskDetailForStudentActivity.setPageNeedRefresh();
                ClassCircleHomeActivity.setPageNeedRefresh();
                finish();
            } else {

                Tips.showTips(result.message);
            }
        }

    }

    /**
     * Same flow as SaveTaskMsg, but it posts to the class feed through saveClassMsg and sends no
     * synch flag.
     */
    private class saveClassMsg extends ProgressTipsTask {
        private String mClassId;

        private String mUrls;

        private String mVideoUrl;

        private int mType;

        private String mContent;

        private String mTaskId;

        public saveClassMsg(String classId,String urls, String videoUrl, int type, String content,String taskId){
            mClassId = classId;
            mUrls = urls;
            mVideoUrl = videoUrl;
            mType = type;
            mContent = content;
            mTaskId=taskId;

        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.saveClassMsg(mClassId, mUrls, mVideoUrl, mType, mContent,mTaskId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                ClassCircleTaskDetailForStudentActivity.setPageNeedRefresh();
                ClassCircleHomeActivity.setPageNeedRefresh();
                finish();
            } else {

                Tips.showTips(result.message);
            }
        }
    }

    /**
     * Sends the feedback with null as the second argument; on success it also marks the feedback
     * list for refresh before closing.
     */
    private class addFeedback extends ProgressTipsTask {
        private String mContent;

        private String mUrls;

        private String mVideoUrl;

        private int mType;
        public addFeedback(String content,String urls, String videoUrl, int type){
            mContent = content;
            mUrls = urls;
            mVideoUrl = videoUrl;
            mType = type;

        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.addFeedback(mContent, null, mUrls, mVideoUrl, mType);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                ClassCircleTaskDetailForStudentActivity.setPageNeedRefresh();
                ClassCircleHomeActivity.setPageNeedRefresh();
                MineFeedbackActivity.setPageNeedRefresh();
                finish();
            } else {
                Tips.showTips(result.message);
            }
        }
    }
}
