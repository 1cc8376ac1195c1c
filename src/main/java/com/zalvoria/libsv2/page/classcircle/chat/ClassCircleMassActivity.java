/*
 * Sends one message to every contact the user checks in a pinyin-sorted list of a class's members:
 * typed text, a picked image, or a recorded voice clip. Text goes straight from the send button
 * through sendMessage to a SendMsgToUser task. An image is first uploaded by ImageAddTask, and its
 * returned URL is then sent together with any typed text. A voice clip is recorded to a WAV file
 * while the talk button is held, converted to MP3 on release, and uploaded through MediaService;
 * the upload listener then calls sendMessage with the remote URL. The image URL, voice URL and
 * voice seconds are shared fields that clearPage resets after a successful send.
 */
package com.zalvoria.libsv2.page.classcircle.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.pinyin.PinYinDataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinPopupWindow;
import com.zalvoria.libsv1.list.pinyin.PinYinSideBar;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiSns;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCircleContactCellSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.RecordCoveredView;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.AppMainForBoth;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

import java.io.File;
import java.util.ArrayList;

import mp3.Main;

import org.tecunhuman.ExtAudioRecorder;

/**
 * The activity is its own listener for button clicks, for touches on the press-to-talk button, and
 * for text changes in the chat box.
 */
public class ClassCircleMassActivity extends KwbBaseActivity implements View.OnClickListener, View.OnTouchListener,TextWatcher{
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.class_circle_mass_activity);
    }

    /**
     * The extra key "classId" must match the key that onInitParams reads back.
     */
    public static void show(Activity activity,String classId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",classId);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleMassActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // The contacts loader in setupViews reads this id when it fetches the class friend list.
        mClassId = bundle.getString("classId");
    }

    private String mClassId;
    private PhotoPicker mPhotoPicker;
    private EditText mChatEditText;
    private ImageView mChangeRecord;
    private ImageView mChangeInput;
    private ImageView mAddButton;
    private TextView mSendButton;
    private Button mCilckToRecord;
    private PinYinDataListView mContactsListView;
    private DataResult mContactsResult;
    /**
     * Set on ACTION_DOWN and cleared by the first later UP or CANCEL, so stopRecording runs at
     * most once for each recording started by a touch.
     */
    private boolean mIsRecord = false;
    private RecordCoveredView mRecordingLayout;
    /**
     * Seconds since the epoch, truncated to int; the stop time minus this gives the clip length in
     * whole seconds.
     */
    private int mStartRecordTime;
    private int mStopRecordTime;
    private LinearLayout mRecordLayout;
    private PinYinSideBar mPinYinSideBar;
    private LinearLayout mInputLayout;


    /**
     * These codes go unchanged to ApiSns.sendMsgToUser as the content type: 1 for text with an
     * optional image, 4 for voice.
     */
    private static final int SEND_MESSAGE_TEXT_OR_PIC = 1;
    private static final int SEND_MESSAGE_VOICE = 4;
    /**
     * Remote URL returned by ImageAddTask, not a local path; it rides along with the next text
     * send until clearPage resets it.
     */
    private String mChatImagePath;
    /**
     * Remote URL taken from the finished voice upload; sendMessage passes it as the content of a
     * voice message.
     */
    private String mChatVoicePath;
    private String mChatVoiceSeconds;
    /**
     * Base path with no extension; the recorder writes base + ".wav", the converter is given the
     * base, and the result is read from base + ".mp3". It is computed once, when the class loads.
     */
    static final String recorderSourcePath = AppMain.getApp().getExternalFilesDir("") + File.separator + "record";

    @Override
    protected void setupViews(android.os.Bundle savedInstanceState) {
        mPhotoPicker = new PhotoPicker(this);
        mPhotoPicker.setMinImageSize(1, 1);
        mTopTitleView.setTitle("群发");
        mPinYinSideBar = (PinYinSideBar) findViewById(R.id.list_sidebar);
        mPinYinSideBar.setPopupWindow(PinYinPopupWindow.with(this).setParentView(findViewById(R.id.main_layout)));
        mPinYinSideBar.setVisibility(View.VISIBLE);
        mContactsListView = (PinYinDataListView) findViewById(R.id.mine_contact_listview);
        mContactsListView.setDataCellSelector(new ClassCircleContactCellSelector());
        mContactsListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Rows are sorted by the "nickName" key; fetchOriginalData ignores pageAt and pageSize and
        // returns the whole class friend list for mClassId in one call.
        mContactsListView.setDataLoader(new PinYinSortDataLoader("nickName") {
            @Override
            public DataResult fetchOriginalData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result = ApiClassGroup.getClassFriend(mClassId);
                if (!result.hasError) {

                }
                return result;
            }
        }, true);
        // Binds the letter sidebar to the list so that touching a letter can move the list.
        mPinYinSideBar.setListView(mContactsListView);
        mChatEditText = (EditText) findViewById(R.id.chat_page_chat_send_edittext);
        mChatEditText.addTextChangedListener(this);
        mChangeRecord = (ImageView) findViewById(R.id.chat_record_button);
        mChangeRecord.setOnClickListener(this);
        mChangeInput = (ImageView) findViewById(R.id.chat_input_button);
        mChangeInput.setOnClickListener(this);
        mCilckToRecord = (Button) findViewById(R.id.chat_page_press_to_talk);
        mCilckToRecord.setOnClickListener(this);
        // onTouch always returns false, so touches still reach the button's normal handling after
        // the recording logic runs.
        mCilckToRecord.setOnTouchListener(this);
        mRecordingLayout = (RecordCoveredView) findViewById(R.id.record_layout);
        // The page starts in text mode: the record panel and overlay are hidden, and the add
        // button shows until text is typed.
        mRecordingLayout.setVisibility(View.GONE);
        mRecordLayout = (LinearLayout) findViewById(R.id.chat_page_record_layout);
        mRecordLayout.setVisibility(View.GONE);
        mInputLayout = (LinearLayout) findViewById(R.id.chat_page_input_layout);
        mInputLayout.setVisibility(View.VISIBLE);
        mSendButton = (TextView) findViewById(R.id.chat_page_chat_send_button);
        mSendButton.setOnClickListener(this);
        mSendButton.setVisibility(View.GONE);
        mAddButton = (ImageView) findViewById(R.id.chat_page_chat_add_button);
        mAddButton.setOnClickListener(this);
        mAddButton.setVisibility(View.VISIBLE);
        // The listener has to exist before any sendRecord call, because the upload is passed
        // mVoiceUploadListener.
        initVoiceUpload();

    }

    /**
     * Walks every loaded row and keeps friendUserId from rows whose isChecked is true, then
     * flattens ArrayList.toString: ids "12" and "34" give "[12, 34]" and then "12,34". With
     * nothing checked the result is "", which sendMessage treats as no recipients.
     */
    private String getIdsFromDataResult() {
        ArrayList id = new ArrayList();
        for (int i = 0; i < mContactsListView.getDataCount(); i++) {
            DataItem item = mContactsListView.getDataItem(i);
            if (item.getBool("isChecked")) {
                id.add(item.getString("friendUserId"));
            }
        }

        return id.toString().replace("[", "").replace("]", "").replace(" ", "");
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        int id = v.getId();
        if (id == R.id.chat_page_chat_send_button) {
            sendMessage(SEND_MESSAGE_TEXT_OR_PIC);
        } else if (id == R.id.chat_page_chat_add_button) {
            initPhotoPicker();
        } else if (id == R.id.chat_record_button) {
            // The record button hides the keyboard and swaps the text panel for the record panel;
            // the input button swaps them back.
            hideKeyboard();
            mRecordLayout.setVisibility(View.VISIBLE);
            mInputLayout.setVisibility(View.GONE);

        } else if (id == R.id.chat_input_button) {
            mRecordLayout.setVisibility(View.GONE);
            mInputLayout.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Checks for recipients first. Text type sends the trimmed text plus mChatImagePath, which is
     * null for a text-only send. Voice type puts the voice URL in the content slot with the
     * seconds. Any other type does nothing.
     */
    private void sendMessage(int sendType) {
        String ids = getIdsFromDataResult();
        if (TextUtils.isEmpty(ids)) {
            Tips.showTips("请选择家长");
            return;
        }
        if (sendType==SEND_MESSAGE_TEXT_OR_PIC) {
            String content = mChatEditText.getText().toString().trim();
            // Content may be empty here when ImageAddTask triggers an image-only send.
            new SendMsgToUser(ids, content, mChatImagePath, sendType, null).execute();
        } else if (sendType==SEND_MESSAGE_VOICE){
            new SendMsgToUser(ids, mChatVoicePath, null, sendType, mChatVoiceSeconds).execute();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.chat_page_press_to_talk) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Press: shows the recording overlay, stamps the start second and begins writing
                // the WAV file.
                mRecordingLayout.setVisibility(View.VISIBLE);
                mRecordingLayout.setRecording(true);
                mIsRecord = true;
                mStartRecordTime = (int) (System.currentTimeMillis() / 1000);
                //录音
                Log.e("mira", event.toString());

                startRecording();

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mIsRecord) {
                    stopRecording();
                    mIsRecord = false;
                    mRecordingLayout.setRecording(false);
                    mRecordingLayout.setVisibility(View.GONE);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mIsRecord) {
                    stopRecording();
                    mIsRecord = false;
                    mStopRecordTime = (int) (System.currentTimeMillis() / 1000);
                    float curY = event.getRawY();
                    Log.e("mira", event.toString());
                    // A release higher on screen than 35dp above the bottom edge counts as
                    // dragging up to cancel. On a 1920-pixel screen where 35dp is 105 px, any rawY
                    // below 1815 cancels.
                    if (curY < DeviceUtil.getScreenPixelsHeight() - DeviceUtil.dip2px(35)) {
                        //取消录音
                        Log.e("mira", "取消录音");
                        mRecordingLayout.setRecording(false);
                        // The overlay stays visible in its not-recording state for 2 seconds
                        // before it hides.
                        mCilckToRecord.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mRecordingLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    } else {
                        Log.e("mira", "发送录音");
                        mRecordingLayout.setVisibility(View.GONE);
                        //发送录音
                        int second = mStopRecordTime - mStartRecordTime;
                        if (second <= 1) {
                            Tips.showTips("录音太短，请重录");
                        } else if (new File(recorderSourcePath + ".mp3").length() == 0) {
                            Tips.showTips("语音发送失败");
                        } else {
                            sendRecord(recorderSourcePath + ".mp3", String.valueOf(second));
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Created once in initVoiceUpload and handed to every voice upload.
     */
    public UploadListener mVoiceUploadListener;
    private void initVoiceUpload(){
        Log.e("mira", "initVoiceUpload");
        mVoiceUploadListener = new UploadListener() {

            @Override
            public void onUploading(UploadTask uploadTask) {
                Log.e("mira", "正在发送");
                Tips.showWaitingTips("正在发送");

            }

            @Override
            public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
                Tips.hiddenWaitingTips();
                Log.e("mira", "语音发送失败");
                Tips.showTips("语音发送失败");
            }

            @Override
            public void onUploadComplete(UploadTask uploadTask) {
                Tips.hiddenWaitingTips();
                // The voice chain only continues here: the uploaded URL is stored and then the
                // voice message is sent to the checked contacts.
                mChatVoicePath = uploadTask.getResult().url;
                sendMessage(SEND_MESSAGE_VOICE);

            }

            @Override
            public void onUploadCancelled(UploadTask uploadTask) {
                Tips.hiddenWaitingTips();
                Log.e("mira", "语音发送失败");
                Tips.showTips("取消发送");
            }
        };



    }
    /**
     * Stores the seconds for the later sendMessage call, then uploads the MP3 under the alias
     * "voice_" plus a UUID, tagged with the current elapsedRealtime. The outcome arrives through
     * mVoiceUploadListener.
     */
    private void sendRecord(String recordPath,String second) {
        mChatVoiceSeconds = second;
        String uuid = StringUtils.getUUID();
        final File file;
        String path = null ;
        String alias = null;
        path = recordPath;
        file = new File(path);
        alias ="voice_"+uuid;

        UploadOptions uploadOptions = new UploadOptions.Builder().tag(String.valueOf(SystemClock.elapsedRealtime())).aliases(alias).build();
        MediaService mediaService = AppMainForBoth.mediaService;
        mediaService.upload(file, "YOUR_MEDIA_NAMESPACE", uploadOptions, mVoiceUploadListener);
    }
    ExtAudioRecorder extAudioRecorder = null;
    /**
     * Gets a recorder instance only when none is held; every recording overwrites the same WAV
     * file.
     */
    private void startRecording() {
        if (extAudioRecorder == null) {
            extAudioRecorder = ExtAudioRecorder.getInstanse(false);

        }
        extAudioRecorder.setOutputFile(recorderSourcePath + ".wav");
        extAudioRecorder.prepare();
        extAudioRecorder.start();
    }

    /**
     * Stops, releases and nulls the recorder so the next press gets a new instance. It deletes the
     * old MP3 first, so a file left from an earlier clip is not taken for the new one. Any
     * Throwable from the conversion is caught and printed, so touch handling goes on.
     */
    private void stopRecording() {
        extAudioRecorder.stop();
        extAudioRecorder.release();
        extAudioRecorder = null;
        new File(recorderSourcePath + ".mp3").delete();
        Main main = new Main();
        try {
            main.convertWAVToMP3(recorderSourcePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //等待mp3文件生成，因为生成需要时间，最多尝试50次
        File mp3file = new File(recorderSourcePath + ".mp3");
        // Rechecks the MP3 length in a loop, stopping at the first nonzero length or once the
        // counter reaches 50.
        if (mp3file.length() == 0) {
            int i = 0;
            while (true) {
                File temp = new File(recorderSourcePath + ".mp3");
                if (temp.length() > 0) {
                    break;
                }
                if (i == 50){
                    break;
                }else {
                    i++;
                }
            }
            File temp = new File(recorderSourcePath + ".mp3");
            // If the mp3 is still empty the method just returns; the caller checks the mp3 and
            // does not send an empty one.
            if (temp.length() == 0) {
                return;
            }
        }
    }
    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Hides the soft keyboard attached to the chat box's window before the record panel is
        // shown.
        InputMethodManager imm = (InputMethodManager) mChatEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mChatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that PhotoPicker recognises are handled; a null path skips the upload.
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String path = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (path!=null){
                new ImageAddTask(path).execute();
            }
        }
    }

    /**
     * Offers two actions: position 0 opens the camera and position 1 the gallery. Either way, the
     * chosen photo comes back through onActivityResult.
     */
    private void initPhotoPicker() {
        final DataPopupWindow popup = FormPopupPicker.build();
        popup.addAction("拍照").addAction("选择手机中的照片");

        popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int position) {
                if (position == 0) {
                    mPhotoPicker.takePhotoFromCamera();
                } else if (1 == position) {
                    mPhotoPicker.pickPhotoFromGallery();
                }
            }
        });
        popup.showInView(getWindow().getDecorView());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send button shows only while the box has text; otherwise the add button takes its
        // place, so an image can only be started while the box is empty.
        if (!TextUtils.isEmpty(s)){
            mSendButton.setVisibility(View.VISIBLE);
            mAddButton.setVisibility(View.GONE);
        } else {
            mSendButton.setVisibility(View.GONE);
            mAddButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder if the activity is destroyed while a recording is still held.
        if (extAudioRecorder != null){
            extAudioRecorder.release();
            extAudioRecorder = null;
        }
    }


    /**
     * Runs after a successful send so that a stale image or voice URL is not sent again with the
     * next message.
     */
    private void clearPage(){
        mChatEditText.setText("");
        mChatImagePath = null;
        mChatVoicePath = null;
        mChatVoiceSeconds = null;

    }

    /**
     * Sends in the background. On success it shows the server message, clears the page and flags
     * the chat objects page to refresh; on error it shows an alert.
     */
    private class SendMsgToUser extends ProgressTipsTask {
        private String mUserIds;
        private String mContent;
        private String mPaths;
        private int mContentType;
        //语音的秒数
        private String mSeconds;

        public SendMsgToUser(String userIds,String content,String picPaths, int contentType, String seconds) {
            mUserIds = userIds;
            mContent = content;
            mPaths = picPaths;
            mContentType = contentType;
            mSeconds = seconds;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // The API takes content first and the ids second, the reverse of the constructor's
            // order.
            DataResult result = ApiSns.sendMsgToUser(mContent, mUserIds, mPaths,mContentType,mSeconds);
            return result;
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                Tips.showTips(result.message);
                clearPage();
                ClassCircleChatObjectsActivity.setPageNeedRefresh();
            } else {
                Tips.showAlert(result.message);
            }
        }

    }

    /**
     * Uploads the picked local image. On success it reads "imgUrl" from detailinfo and sends it
     * straight away, together with whatever text is in the box. The server message is shown
     * whether the upload succeeds or fails.
     */
    private class ImageAddTask extends ProgressTipsTask {

        private String mAddLocalPath;

        public ImageAddTask(String addLocalPath) {
            mAddLocalPath = addLocalPath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_MESSAGE, mAddLocalPath, true);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                mChatImagePath = result.detailinfo.getString("imgUrl");
                sendMessage(SEND_MESSAGE_TEXT_OR_PIC);
            }
        }

    }



}
