/*
 * Builds a compose form for sending a message with text and up to nine uploaded images to a chosen
 * group or to picked users. The host calls one of the two showSendMultiPhotoView overloads to set
 * the mode. initView then binds the form and wires the title bar, and initLogic fills the list,
 * either directly for a quick send or through a loader that first calls ApiSns.getMass. Each image
 * upload, delete or replace runs as a task whose success updates mPicPaths and mImagesData
 * together and rebuilds the list. The host must forward onActivityResult and onSaveInstanceState,
 * and it receives back, send and quick-send recipient events through OnClickDoneListener.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSns;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.form.cells.FormGridImageCell;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;

import java.util.ArrayList;

public class SendMultiPhotoView extends LinearLayout implements AdapterView.OnItemClickListener, FormGridImageCell.FormGridImageListener
{
    /**
     * Host callbacks. finishDone is called by the back button and after a send succeeds.
     * quickSendMessageChooseObject is called in quick-send mode when the recipient row is tapped,
     * with the current text and the comma-joined server URLs of the uploaded images.
     */
    public interface OnClickDoneListener
    {
		public void quickSendMessageChooseObject(String content, String picPaths);

		public void finishDone();
    }

    /**
     * onActivityResult treats a result with this request code and non-null data as the recipient
     * picker's answer.
     */
    public static final int SEND_MULTI_PHOTOS_OBJECT_REQUEST = MassMessageActivity.class.hashCode();

    private View mLayout;
    private TopTitleView mTitleView;
    private DataListView mListView;
    private OnClickDoneListener mOnClickDoneListener;

    /**
     * The post item holds the keys "ids", "images", "content" and "sendUserName", and FormData
     * saves and restores them under this class's simple name.
     */
    private final FormData mFormData = new FormData(this.getClass().getSimpleName());
    /**
     * Grid cells, one per uploaded image, holding the same uploads as mPicPaths. A replace keeps
     * the grid position, but the new URL goes to the end of mPicPaths, so the two orders can
     * differ.
     */
    private final DataItemArray mImagesData = new DataItemArray();

    /**
     * Picker tag values. onActivityResult reads the tag back to decide whether a single picked
     * photo is added or replaces mReplaceImagePath.
     */
    private static final int PICKER_TYPE_ADD_IMAGE = 1;
    private static final int PICKER_TYPE_REPLACE_IMAGE = 2;
    /**
     * Server URL of the image being replaced. It is set before the picker opens and saved in the
     * state bundle, so it is still known if the activity is recreated while the picker is shown.
     */
    private String mReplaceImagePath = "";
    /**
     * Local image given to the quick-send overload. If it is not empty, it is uploaded once after
     * the list is first set up.
     */
    private String mQuickSendImagePath = "";

    /**
     * Joined with commas when sending. Its size also caps how many more photos the add picker
     * allows, 9 minus this count.
     */
    private ArrayList<String> mPicPaths = new ArrayList<String>(); //已上传图片的地址

    /**
     * Used as the ApiSns.getMass argument, as the "ids" post value at bind time and as the
     * SendMsgTask target. It is replaced only when the picker returns a group.
     */
    private String mGroupId; // 分组ID
    private String mObjectName; // 群发的对象的名字
    private boolean mIsOnlySendText = false; // 是否只发送文字
    /**
     * Set to true in quick-send mode, and in group mode taken from getMass on success. It controls
     * whether the recipient row is shown and whether the per-user endpoint can be used.
     */
    private boolean mIsMass = false; // 是否群发
    /**
     * Starts true, so until the picker returns a user selection every send goes to mGroupId.
     */
    private boolean mIsSendGroup = true; // 是否发送给分组
    private boolean mIsQuickSendMessage = false; //是否快速发送消息

    private Context mContext;
    private PhotoPicker mPhotoPicker;
    /**
     * Each constructor casts the context to Activity for the PhotoPicker, so inflating this view
     * with any other context throws ClassCastException.
     */
    public SendMultiPhotoView(Context context)
    {
        super(context);
        mContext = context;
        mPhotoPicker = new PhotoPicker((Activity) mContext);
    }

    public SendMultiPhotoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mPhotoPicker = new PhotoPicker((Activity) mContext);
    }

    public SendMultiPhotoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mContext = context;
        mPhotoPicker = new PhotoPicker((Activity) mContext);
    }

    public void setOnClickDoneListener(OnClickDoneListener listener) {
        this.mOnClickDoneListener = listener;
    }

    /**
     * Group mode: keeps the group id and name for the post item and the send target. It allows
     * images from 1x1 up to 2048x2048, compared with a 640x640 minimum in quick send.
     */
    public void showSendMultiPhotoView(Bundle savedInstanceState, String groupId, String groupName)
    {
        mGroupId = groupId;
        mObjectName = groupName;
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(1, 1);
        initView(savedInstanceState);
    }

    /**
     * Quick-send mode: mGroupId and mObjectName are not set here, so "ids" and "sendUserName"
     * start from whatever they held (null on a fresh view).
     */
    public void showSendMultiPhotoView(Bundle savedInstanceState, boolean isOnlySendText, String quickSendImagePath)
    {
        mIsQuickSendMessage = true;
        mIsOnlySendText = isOnlySendText;
        mQuickSendImagePath = quickSendImagePath;
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(640,640);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState)
    {
        // Restores the picker, the form and the image grid before the layout and form settings are
        // built. Binding the form's keys empties them again, so only the text is put back below;
        // the image count and the recipient are rebuilt.
        if(savedInstanceState != null) {
            mPhotoPicker.onRestoreInstanceState(savedInstanceState);
            mFormData.onRestoreInstanceState(savedInstanceState);
            // The clear runs first, so a restore replaces the grid items and does not add to them.
            // mPicPaths and the pending replace come back with them.
            mImagesData.clear().append((DataItemArray)savedInstanceState.getParcelable("imagesData"));
            mPicPaths = savedInstanceState.getStringArrayList("picPaths");
            mReplaceImagePath = savedInstanceState.getString("replaceImagePath");
            mDelImagePosition = savedInstanceState.getInt("delImagePosition");
        }

        // With a root and attachToRoot true, inflate returns this view itself, so mLayout and this
        // find the same children.
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.send_multi_photos_view, this, true);
        // Binding the keys empties their values, so the restored text is put back after it.
        String content = mFormData.getFormValue("content");
        initFormSettings();
        mFormData.setString("content", content);
        mTitleView = (TopTitleView) mLayout.findViewById(R.id.top_title_view);
        mTitleView.setRightButtonText("发送");

        mTitleView.getGoBackButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only notifies the host. Uploaded images are not deleted from the server.
				if(mOnClickDoneListener != null){mOnClickDoneListener.finishDone();}
			}
		});

        mTitleView.getRightButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The values are read at click time, so an upload still running is not included in
                // this send.
                if (!mFormData.hasErrorValue()) {
                    SendMsg();
                }
            }
        });

        // Cells are built by FormCellSelector from the DataResult items, and the transparent
        // selector removes the row press highlight. Row clicks go to onItemClick.
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnItemClickListener(this);

        // initLogic uses mTitleView and mListView, so it must run after both are set.
        initLogic();
    }

    private void initLogic()
    {
        // Quick send builds the list immediately without a server call. mIsMass is forced true so
        // the recipient row appears.
        if(mIsQuickSendMessage){
            if (mIsOnlySendText){
                mTitleView.setTitle("发送文字");
            }else{
                mTitleView.setTitle("发送图片");
            }
            mIsMass = true;
            mListView.setupData(buildFormViewData());
            // Posted to the list's queue, so the first upload starts after initView has returned
            // and the list holds its data.
            mListView.post(new Runnable() {
				@Override
				public void run() {
					if(!TextUtils.isEmpty(mQuickSendImagePath)){
						new ImageAddTask(mQuickSendImagePath).execute();
					}
				}
            });
        }else{
            mTitleView.setTitle("发送图片");

            // 更新界面
            mListView.setDataLoader(new DataLoader() {
                @Override
                public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                    DataResult result = ApiSns.getMass(mGroupId);
                    if (!result.hasError) {
                        mIsMass = result.detailinfo.getBool("isMass");
                    }

                    return buildFormViewData();
                }
            }, true);
        }
    }

    /**
     * "images" is bound only when images may be sent, so a text-only form has no image key. The
     * recipient keys are seeded from mGroupId and mObjectName.
     */
    private void initFormSettings() {

        mFormData.bindSaveKey("ids", R.string.send_mutil_photo_to_somebody_empty_tips);
        if (!mIsOnlySendText) {
            mFormData.bindSaveKey("images", R.string.send_mutil_photo_choose_photo_empty_tips);
        }
        mFormData.bindSaveKey("content", 0);
        mFormData.bindSaveKey("sendUserName", R.string.send_mutil_photo_to_somebody_empty_tips);

        mFormData.getPostItem().setString("ids", mGroupId);
        mFormData.getPostItem().setString("sendUserName", mObjectName);
    }

    // 发送消息
    private void SendMsg()
    {
        // Empty string when nothing has been uploaded.
        String imgUrl = setListToStringWithComma(mPicPaths);
        String content = mFormData.getPostItem().getString("content");

        // The per-user endpoint is used only when mass sending is allowed and individual users
        // were picked, whose ids are in "ids". Every other case sends to mGroupId as one object.
        if (mIsMass && !mIsSendGroup) {
            SendMsgToUser sendMsgToUser = new SendMsgToUser(mFormData.getFormValue("ids"), content, imgUrl);
            sendMsgToUser.execute();
        } else {
            SendMsgTask sendMsgTask = new SendMsgTask(mGroupId, content, imgUrl);
            sendMsgTask.execute();
        }
    }

    // 把list转换为逗号分隔字符串
    private String setListToStringWithComma(ArrayList<String> alist)
    {
        StringBuffer sb = new StringBuffer("");
        if (alist != null) {
            for (String item : alist) {
                if (item.length() < 1) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(item);
            }
        }

        return sb.toString();
    }

    /**
     * Builds the rows in a fixed order: recipient (only when mIsMass), image grid (unless text
     * only), then the text box. It runs again after every image change or recipient change.
     */
    private DataResult buildFormViewData()
    {
        DataResult result = new DataResult();

        if (mIsMass) {
            FormItemUtil.with(mFormData).formKey("sendUserName")
                    .hint(R.string.basic_info_form_hint_choose)
                    .title(R.string.send_mutil_photo_to_somebody).value(mFormData.getFormValue("sendUserName"))
                    .hasArrow(true).top10Dp(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
        }

        if (!mIsOnlySendText) {
            FormItemUtil.with(mFormData).formKey("images")
                    .title(R.string.send_mutil_photo_choose_photo)
                    .itemArray(mImagesData).top10Dp(true)
                    .cellStyle(FormCellSelector.CELLSTYLE_GRIDIMAGES)
                    .into(result);
        }

        FormItemUtil.with(mFormData).inputTypeText().formKey("content")
                .hint(R.string.basic_info_form_mutil_edit_hint)
                .value(mFormData.getFormValue("content")).top10Dp(true).hasArrow(false)
                .cellStyle(FormCellSelector.CELLSTYLE_MULTIEDIT).into(result);

        // Stores the image count as text, for example three images give "3" and none give "", so
        // an empty grid counts as no value for "images".
        mFormData.setString("images", ((mImagesData.size() > 0) ? String.valueOf(mImagesData.size()) : ""));

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows are identified by their title string resource, and only the recipient row reacts to
        // a click.
        int cellID = FormItemUtil.with(mListView.getDataItem(position)).ID();
        if (cellID == R.string.send_mutil_photo_to_somebody) {
            // 选择发送对象
            String imgUrl = setListToStringWithComma(mPicPaths);
            // The text is read from a copy of the post item, so the host receives the current
            // value without holding the form's own item.
            DataItem postItem = mFormData.getPostItem().makeCopy();
            if(mIsQuickSendMessage){
            	if(mOnClickDoneListener != null){mOnClickDoneListener.quickSendMessageChooseObject(postItem.getString("content"), imgUrl);}
            }else{
            	// Group mode opens the recipient picker for the current group. Its answer is
            	// handled in onActivityResult.
            	MassMessageActivity.showMassMessageActivity((Activity)mContext, mGroupId, mObjectName);
            }
        }
    }

    /**
     * The keys written here must match the ones initView reads on restore. mDelImagePosition is
     * saved so a pending delete or replace still knows its grid index.
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {

        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
        outState.putParcelable("imagesData", mImagesData);
        outState.putStringArrayList("picPaths", mPicPaths);
        outState.putString("replaceImagePath", mReplaceImagePath);
        outState.putInt("delImagePosition", mDelImagePosition);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A single result is checked both for a single photo and for an album multi-selection, and
        // each branch acts only on a non-null result.
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String photoPath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (photoPath != null) {
                // The tag set in onGridImageAdd or onGridImageReplace decides whether the photo is
                // appended or replaces mReplaceImagePath.
                if (mPhotoPicker.getPickerTag() == PICKER_TYPE_ADD_IMAGE){
                    new ImageAddTask(photoPath).execute();
                }else{
                    new ImageReplaceTask(photoPath, mReplaceImagePath).execute();
                }
            }

            // Album picks are uploaded as a batch. Each successful callback appends one URL and
            // one grid item and then rebuilds the list.
            final ArrayList<String> photoPathArray = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
            if (photoPathArray != null) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        UploadMultiPhotoTask task = new UploadMultiPhotoTask(new TaskCallBack() {
                            @Override
                            public void onTaskFinished(DataResult result) {
                                if (!result.hasError) {
                                    mPicPaths.add(result.detailinfo.getString("imgUrl"));
                                    mImagesData.add(result.detailinfo);
                                    setupImagesDataFromServerData();
                                }
                            }
                        }, null);
                        task.execute(photoPathArray, STORE.IMAGEURL_RELATED_MESSAGE);
                    }
                });
            }
        }

        // Checked separately from the picker branch above, so any result with this request code
        // and data updates the recipient.
        if (requestCode == SEND_MULTI_PHOTOS_OBJECT_REQUEST && data != null) {
            Bundle extras = data.getExtras();

            // A missing flag reads as false, which means a user selection.
            mIsSendGroup = extras.getBoolean("mIsSendGroup", false);
            // Picked users' ids stay in the form's "ids" only, so mGroupId keeps the group that
            // the picker lists when it is opened again.
            if (mIsSendGroup) {
                mGroupId = extras.getString("groupIds");
            }
            if(!TextUtils.isEmpty(extras.getString("groupName"))){
                mObjectName = extras.getString("groupName");
            }

            // 更新form数据
            mFormData.setString("ids", extras.getString("groupIds"));

            // The row text shows the count of picked users, for example 3 gives "已选3人" and 0 gives
            // an empty value. A group pick shows the group name instead.
            int sendUserNum = extras.getInt("sendUserNum", 0);
            if (!mIsSendGroup) {
                if (sendUserNum != 0) {
                    mFormData.getPostItem().setString("sendUserName", "已选" + sendUserNum + "人");
                } else {
                    mFormData.getPostItem().setString("sendUserName", "");
                }
            } else {
                mFormData.getPostItem().setString("sendUserName", mObjectName);
            }

            mListView.setupData(buildFormViewData());
        }
    }

    /**
     * Maps the server fields "thumbnailUrl" and "imgUrl" onto the "thumbnail" and "url" keys the
     * grid reads (delete and replace take "url"). It then refreshes the image count and rebuilds
     * the list.
     */
    private void setupImagesDataFromServerData() {
        mImagesData.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
        mImagesData.syncItemsDataFromKey("imgUrl", "url");

        mFormData.syncString("images", ((mImagesData.size() > 0) ? String.valueOf(mImagesData.size()) : ""));

        mListView.setupData(buildFormViewData());
    }

    /**
     * Uploads one local file. The result message is shown whether or not it failed, and only a
     * success adds the URL and grid item.
     */
    private class ImageAddTask extends ProgressTipsTask {
        private String mAddLocalPath;

        public ImageAddTask(String addLocalPath) {
            mAddLocalPath = addLocalPath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_MESSAGE, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                mPicPaths.add(result.detailinfo.getString("imgUrl"));
                mImagesData.add(result.detailinfo);
                setupImagesDataFromServerData();
            }
        }
    }

    /**
     * Deletes one uploaded image by its server URL. On success the URL is removed by value and the
     * grid item by mDelImagePosition. This relies on that field still holding this item's index
     * when the task finishes.
     */
    private class ImageDeleteTask extends ProgressTipsTask {

        private String mDelImagePath;

        public ImageDeleteTask(String delImagePath) {
            mDelImagePath = delImagePath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.delImageUrl(mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                mPicPaths.remove(mDelImagePath);
                mImagesData.remove(mDelImagePosition);
                setupImagesDataFromServerData();
            }
        }
    }

    /**
     * Uploads a new file in place of an old server URL. The grid item stays at mDelImagePosition,
     * but the new URL is appended. For example, paths [A,B,C] with B replaced by D become [A,C,D]
     * while the grid shows A,D,C.
     */
    private class ImageReplaceTask extends ProgressTipsTask {
        private String mAddLocalPath;
        private String mDelImagePath;

        public ImageReplaceTask(String addLocalPath, String delImagePath) {
            mAddLocalPath = addLocalPath;
            mDelImagePath = delImagePath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.replaceImageUrl(STORE.IMAGEURL_RELATED_MESSAGE, mAddLocalPath, mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                mPicPaths.remove(mDelImagePath);
                mPicPaths.add(result.detailinfo.getString("imgUrl"));
                mImagesData.remove(mDelImagePosition);
                mImagesData.add(result.detailinfo, mDelImagePosition);
                setupImagesDataFromServerData();
            }
        }
    }

    /**
     * Sends the text and image URLs to the comma-separated user ids taken from the form's "ids".
     * On success it marks the chat list for refresh and tells the host to finish.
     */
    private class SendMsgToUser extends ProgressTipsTask {

        private String mContent;
        private String mUserIds;
        private String mPaths;

        public SendMsgToUser(String userIds, String content, String paths) {
            mUserIds = userIds;
            mContent = content;
            mPaths = paths;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiSns.sendMsgToUser(mContent, mUserIds, mPaths, 1, null);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            Tips.showTips(result.message);
            if (!result.hasError) {
                ChatView.setDataNeedRefresh();
                if(mOnClickDoneListener != null){mOnClickDoneListener.finishDone();}
            }
        }
    }

    /**
     * Sends the text and image URLs to one object id, mGroupId at send time, with the same success
     * handling as SendMsgToUser.
     */
    private class SendMsgTask extends ProgressTipsTask {
        private String mContent;
        private String mObjectId;
        private String mPaths;

        public SendMsgTask(String objectId, String content, String paths) {
            mObjectId = objectId;
            mContent = content;
            mPaths = paths;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiSns.sendMsg(mObjectId, mContent, null, null, null,
                    mPaths, 1, null);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                ChatView.setDataNeedRefresh();
                if(mOnClickDoneListener != null){mOnClickDoneListener.finishDone();}
            }
        }
    }

    /**
     * Grid index of the image being deleted or replaced, read when that task finishes.
     */
    private int mDelImagePosition;
    @Override
    public void onGridImageAdd(DataListView listView, int listPosition, DataGridView gridView) {
        mPhotoPicker.setPickerTag(PICKER_TYPE_ADD_IMAGE);
        // Allows only as many photos as fit under nine in total, for example four uploaded leave
        // up to five more.
        mPhotoPicker.showPickerChoiceMultiPic((9 - mPicPaths.size()));
    }

    @Override
    public void onGridImageDelete(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
        mDelImagePosition = gridPosition;
        // The delete is sent for the server URL in the grid cell, not for a local file.
        new ImageDeleteTask(gridView.getDataItem(gridPosition).getString("url")).execute();
    }

    @Override
    public void onGridImageReplace(DataListView listView, int listPosition, DataGridView gridView, int gridPosition) {
        mDelImagePosition = gridPosition;
        mPhotoPicker.setPickerTag(PICKER_TYPE_REPLACE_IMAGE);
        mReplaceImagePath = gridView.getDataItem(gridPosition).getString("url");
        // Opens the single-photo picker. Its result arrives in onActivityResult with the replace
        // tag.
        mPhotoPicker.showPickerChoice();
    }

}
