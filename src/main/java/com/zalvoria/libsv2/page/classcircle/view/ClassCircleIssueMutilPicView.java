/*
 * A photo-picking grid for a post editor: it lets the user add images up to a limit, uploads each
 * one, and shows a thumbnail grid that ends with an "add" cell. Picked images go through
 * onActivityResult, are uploaded, and are appended to the shared result lists.
 * setupImagesDataFromServerData then rebuilds the grid and reports the current image URLs to the
 * listener. Cell delete buttons call the server and then trim the same static lists. They reach
 * the owning view through refreshOwner, because the cell class is static. All lists and the grid
 * reference are static, so every instance shares them and each new instance's initView clears
 * them.
 */
package com.zalvoria.libsv2.page.classcircle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ClassCircleIssueMutilPicView extends LinearLayout {
    protected Context mContext;
    /**
     * Static so that the static cell class and its delete tasks can reach the grid; it holds
     * whichever instance ran initView last.
     */
    private static DataGridView mPhotoPreviewGridView;
    private PhotoPicker mPhotoPicker;
    private View mLayout;
    private static final int PICKER_TYPE_ADD_IMAGE = 1;

    /**
     * Rebuilt from mResult by getResultPicNum on every count; it holds only non-empty imgUrl
     * values.
     */
    public static final ArrayList<String> mPicPaths = new ArrayList<>();
    /**
     * Rebuilt from mResultEdit the same way; in edit mode this is the list handed to the listener.
     */
    public static final ArrayList<String> mPicPathsEdit = new ArrayList<>();
    /**
     * Every image currently shown, in grid order, whether it was preloaded by setImage or uploaded
     * here.
     */
    private static final DataResult mResult = new DataResult();//返回结果
    /**
     * Only images uploaded while mIsEdit is true; images preloaded through setImage never enter
     * it.
     */
    private static final DataResult mResultEdit = new DataResult();//返回结果

    /**
     * This is the list last handed to the grid. The delete tasks remove cells from it by position
     * and then have the grid rebuilt.
     */
    private static DataResult mDataResult;
    private onPicResultListener mOnPicResultListener;
    private boolean mIsEdit = false;
    /**
     * The cap counts only mResult items that have an imgUrl; the add cell disappears once that
     * count reaches the cap.
     */
    private int mAddImgMaxsize = 9;

    public ClassCircleIssueMutilPicView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ClassCircleIssueMutilPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ClassCircleIssueMutilPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Takes effect on the next grid rebuild, not immediately.
     */
    public void setmAddImgMaxsize(int mAddImgMaxsize) {
        this.mAddImgMaxsize = mAddImgMaxsize;
    }

    /**
     * Called during every rebuild, so it sees the URL list after each add, delete or setImage.
     */
    public void setmOnPicResultListener(onPicResultListener mOnPicResultListener) {
        this.mOnPicResultListener = mOnPicResultListener;
    }

    /**
     * Clears the shared static state first, so creating a second instance wipes images held by the
     * first.
     */
    private void initView() {
        mResult.clear();
        mResultEdit.clear();
        mPicPathsEdit.clear();
        mPicPaths.clear();
        mIsEdit = false;
        // The cast requires the view to be inflated with an Activity context; a non-Activity
        // context fails with ClassCastException here.
        mPhotoPicker = new PhotoPicker((Activity) mContext);
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(300, 150);
        mLayout = LayoutInflater.from(mContext).inflate(
                R.layout.class_circle_issue_mutilpic_view, this, true);
        mPhotoPreviewGridView = (DataGridView) findViewById(R.id.issue_mutil_pic_gridview);
        mPhotoPreviewGridView.setDataCellClass(CommonIssueMutilPicCell.class);
        mPhotoPreviewGridView.setScrollEnable(false);
        mPhotoPreviewGridView.setSelector(new ColorDrawable(0));
        // With the lists just cleared, this first build shows only the add cell.
        setupImagesDataFromServerData();
        mPhotoPreviewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem item = mPhotoPreviewGridView.getDataItem(position);
                // The add cell opens the picker for the remaining slots, e.g. a cap of 9 with 4
                // images allows 5 more.
                if (item.getBool("isAdd")) {
                    mPhotoPicker.setPickerTag(PICKER_TYPE_ADD_IMAGE);
                    mPhotoPicker.showPickerChoiceMultiPic(mAddImgMaxsize - getResultPicNum());
                } else {
                    // The copy keeps the grid's own list, which the delete tasks index into,
                    // unchanged.
                    DataResult dataResult = mPhotoPreviewGridView.getDataList();
                    if (dataResult != null) {
                        dataResult = dataResult.makeCopy();
                        // Add-cell entries are removed from a copy of the grid's list before
                        // browsing, so the photo browser gets only real images.
                        for (int i = 0; i < dataResult.getItemsCount(); i++) {
                            DataItem item1 = dataResult.getItem(i);
                            if (item1.getBool("isAdd")) {
                                dataResult.removeByIndex(i);
                            }
                        }
                        // The add cell is always last, so removing it leaves the positions of
                        // image cells unchanged and the tapped position still points at the same
                        // image.
                        PhotoBrowseActivity.showPhoto((Activity) getContext(),
                                dataResult.makeCopy().syncItemsDataFromKey("imgUrl", "url"),
                                position);
                    }
                }
            }
        });
    }

    /**
     * Must be forwarded from the host Activity, because the picker was started from that Activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //图片
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            String picPath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            //上传图片
            if (picPath != null && mPhotoPicker.getPickerTag() == PICKER_TYPE_ADD_IMAGE) {
                new ImageAddTask(picPath).execute();
            }
            // Album multi-select results come back as a list and are uploaded together.
            final ArrayList local_albumPics = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
            if (local_albumPics != null) {
                // View.post defers the upload until after onActivityResult returns, on the UI
                // thread.
                mPhotoPreviewGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        new UploadMultiPhotoTask(new TaskCallBack() {
                            @Override
                            public void onTaskFinished(DataResult dataResult) {
                                // On a failed upload nothing is added and the grid is left as it
                                // was.
                                if (!dataResult.hasError) {
                                    if (mIsEdit == true) {
                                        mResultEdit.addItem(dataResult.detailinfo);
                                    }
                                    mResult.addItem(dataResult.detailinfo);
                                    setupImagesDataFromServerData();
                                }
                            }
                        }, null).execute(local_albumPics, STORE.IMAGEURL_RELATED_SQUARE);
                    }
                });

            }

        }
    }

    //刷新Grid
    private void setupImagesDataFromServerData() {
            // Both result lists have their thumbnail and URL keys synced before the grid is built
            // from mResult.
            mResult.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
            mResult.syncItemsDataFromKey("imgUrl", "url");
            mResultEdit.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
            mResultEdit.syncItemsDataFromKey("imgUrl", "url");
            mPhotoPreviewGridView.setupData(buildMutilPicData());
    }

    /**
     * Builds a fresh list each time: the images of mResult in order, then at most one add cell at
     * the end.
     */
    private DataResult buildMutilPicData() {
        mDataResult = new DataResult();
        mDataResult.clear();
        if (mResult.getItemsCount() >= 1) {// 如果已经有图片
            mDataResult.append(mResult);
        }
        // For example, a cap of 9 with 3 images gives 4 cells, while 9 images gives 9 cells and no
        // add cell.
        if (getResultPicNum() < mAddImgMaxsize) {// 图片数没超过上限
            DataItem item = new DataItem();
            item.setBool("isAdd", true);
            mDataResult.addItem(item);
        }
        // getResultPicNum has just refilled both path lists, so the listener receives current
        // values.
        if (mOnPicResultListener != null) {
            if (mIsEdit) {
                mOnPicResultListener.returnPicResult(mPicPathsEdit);
            } else {
                mOnPicResultListener.returnPicResult(mPicPaths);
            }
        }
        Log.i("dataResult", "dataResult=" + mDataResult.toString());
        return mDataResult;
    }


    //获取一共有多少图片
    private int getResultPicNum() {
        // Returns the number of mResult items with an imgUrl, and as a side effect refills
        // mPicPaths and mPicPathsEdit from scratch.
        int result = 0;
        mPicPaths.clear();
        mPicPathsEdit.clear();
        for (int i = 0; i < mResult.getItemsCount(); i++) {
            DataItem dataItem = mResult.getItem(i);
            // Items without an imgUrl still appear in the grid but count neither toward the cap
            // nor in the reported list.
            if (!TextUtils.isEmpty(dataItem.getString("imgUrl"))) {
                mPicPaths.add(dataItem.getString("imgUrl"));
                result++;
            }
        }
        // Edit-list entries are collected but not counted; the returned count comes from mResult
        // alone.
        for (int i = 0; i < mResultEdit.getItemsCount(); i++) {
            DataItem dataItem = mResultEdit.getItem(i);
            if (!TextUtils.isEmpty(dataItem.getString("imgUrl"))) {
                mPicPathsEdit.add(dataItem.getString("imgUrl"));
            }
        }
        return result;
    }


    /**
     * Removes only the first entry with a matching imgUrl; a null or unmatched URL leaves
     * mResultEdit unchanged.
     */
    private static void removeEditItem(String imgUrl) {
        for (int i = 0; i < mResultEdit.getItemsCount(); i++) {
            if (TextUtils.equals(imgUrl, mResultEdit.getItem(i).getString("imgUrl"))) {
                mResultEdit.removeByIndex(i);
                return;
            }
        }
    }

    /**
     * Walks up from the static grid to the enclosing instance, because the static cell tasks have
     * no outer reference; if the grid is detached, nothing is rebuilt.
     */
    private static void refreshOwner() {
        ViewParent p = mPhotoPreviewGridView.getParent();
        while (p != null && !(p instanceof ClassCircleIssueMutilPicView)) {
            p = p.getParent();
        }
        if (p != null) {
            ((ClassCircleIssueMutilPicView) p).setupImagesDataFromServerData();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large height lets the grid measure to the full height of its rows.
        // Shifting right by 2 keeps the size within the bits that MeasureSpec leaves free for size
        // beside its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
    }

    /**
     * Appends to whatever mResult already holds, so calling it twice shows both sets of images.
     */
    public void setImage(DataResult data, boolean isEdit) {
        mIsEdit = isEdit;
        mResult.append(data);
        // The grid is emptied before the rebuild so that no cells from the previous list are
        // bound.
        mPhotoPreviewGridView.setupData(null);
        setupImagesDataFromServerData();
    }


    /**
     * One grid cell, which shows either the add button or a thumbnail with a delete button,
     * depending on the item's isAdd flag.
     */
    private static class CommonIssueMutilPicCell extends DataCell {
        private ImageView mImg;
        private ImageView mImgAdd;
        private ImageView mDelete;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.common_issue_mutilpic_item;
        }

        @Override
        public void bindView() {
            mImg = (ImageView) findViewById(R.id.grid_item_image);
            mImgAdd = (ImageView) findViewById(R.id.grid_item_add);
            mDelete = (ImageView) findViewById(R.id.item_delete);
            mDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit flag is read from the item's own data, not from the view's mIsEdit
                    // field; flagged items are deleted by id, the rest by imgUrl.
                    boolean mIsEdit = mDetail.getBool("mIsEdit");
                    Log.i("mIsEdit", "mDetail mIsEdit=" + mIsEdit);
                    if (mIsEdit) {
                        new DetailImageDeleteTask(mDetail.getString("id")).execute();
                    } else {
                        new ImageDeleteTask(mDetail.getString("imgUrl")).execute();
                    }
                }
            });
        }

        @Override
        public void bindData() {
            // The add cell has no image and no delete button, so it cannot be deleted.
            if (mDetail.getBool("isAdd")) {
                mImgAdd.setVisibility(View.VISIBLE);
                mDelete.setVisibility(View.GONE);
                mImg.setVisibility(View.GONE);
            } else {
                mImg.setVisibility(View.VISIBLE);
                mImgAdd.setVisibility(View.GONE);
                mDelete.setVisibility(View.VISIBLE);
                // The thumImgUrl value is tried first, then imgUrl, and without either the
                // placeholder is shown; both loads crop to a 100dp square.
                if (!TextUtils.isEmpty(mDetail.getString("thumImgUrl"))) {
                    Picasso.with(getContext()).load(mDetail.getString("thumImgUrl")).resize(DeviceUtil
                            .dip2px(100), DeviceUtil.dip2px(100))
                            .centerCrop().placeholder(R.drawable
                            .common_image_square_placeholder_error).error(R.drawable
                            .common_image_square_placeholder_error).into(mImg);
                } else if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
                    Picasso.with(getContext()).load(mDetail.getString("imgUrl")).placeholder(R.drawable
                            .common_image_square_placeholder_error)
                            .resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100))
                            .centerCrop()
                            .error(R.drawable.common_image_square_placeholder_error).into(mImg);
                } else {
                    mImg.setImageResource(R.drawable.common_image_square_placeholder_error);
                }
            }
        }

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
            protected void onTaskFinished(DataResult dataResult) {
                // The server message is shown whether or not the delete succeeded; the lists
                // change only on success.
                Tips.showTips(dataResult.message);
                if (!dataResult.hasError) {
                    // The cell is removed from the lists, and the grid and both path lists are
                    // then rebuilt.
                    ClassCircleIssueMutilPicView.mResult.removeByIndex(mPosition);
                    ClassCircleIssueMutilPicView.removeEditItem(mDetail.getString("imgUrl"));
                    // mDataResult starts with mResult's items in the same order, so an image
                    // cell's position is the same index in both lists.
                    ClassCircleIssueMutilPicView.mDataResult.removeByIndex(mPosition);
                    ClassCircleIssueMutilPicView.mPicPaths.clear();
                    ClassCircleIssueMutilPicView.mPicPathsEdit.clear();
                    ClassCircleIssueMutilPicView.refreshOwner();
                }
            }
        }

        private class DetailImageDeleteTask extends ProgressTipsTask {

            private String mImageIdPos;

            public DetailImageDeleteTask(String imageLocation) {
                mImageIdPos = imageLocation;
            }

            @Override
            protected DataResult doInBackground(String... params) {
                // Deletes by the item's id through the class-group API instead of by URL.
                return ApiClassGroup.delImage(mImageIdPos);
            }

            @Override
            protected void onTaskFinished(DataResult dataResult) {
                Tips.showTips(dataResult.message);
                if (!dataResult.hasError) {
                    // Removes the item from the lists and rebuilds in the same order as
                    // ImageDeleteTask.
                    ClassCircleIssueMutilPicView.mResult.removeByIndex(mPosition);
                    ClassCircleIssueMutilPicView.removeEditItem(mDetail.getString("imgUrl"));
                    ClassCircleIssueMutilPicView.mDataResult.removeByIndex(mPosition);
                    ClassCircleIssueMutilPicView.mPicPaths.clear();
                    ClassCircleIssueMutilPicView.mPicPathsEdit.clear();
                    ClassCircleIssueMutilPicView.refreshOwner();
                }
            }
        }

    }

    /**
     * An inner, non-static class, so on success it can rebuild through its own view instead of
     * through refreshOwner.
     */
    private class ImageAddTask extends ProgressTipsTask {

        private String mAddLocalPath;

        public ImageAddTask(String addLocalPath) {
            mAddLocalPath = addLocalPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Uploads the single local file and returns the server's record for it in detailinfo.
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_SQUARE, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult dataResult) {
            Tips.showTips(dataResult.message);
            if (!dataResult.hasError) {
                // In edit mode each upload is appended to mResultEdit, as album uploads are.
                if (mIsEdit == true) {
                    mResultEdit.addItem(dataResult.detailinfo);
                }
                mResult.addItem(dataResult.detailinfo);
                setupImagesDataFromServerData();
            }
        }
    }


    /**
     * Receives the imgUrl strings of the current images, or the edit-mode uploads, after every
     * grid rebuild.
     */
    public interface onPicResultListener {
         void returnPicResult(ArrayList picResults);
    }


}
