/*
 * Runs a camera screen where the user takes or picks up to 15 photos, sees them in a preview grid
 * and then passes them to ClassCircleEditPhotoActivity. onResume opens the camera on a background
 * thread, and CameraInterface then calls cameraHasOpened, which starts the preview on the surface.
 * Each new photo path goes into mPicPaths, and buildResultForPhoto moves those paths into the
 * static mDataResultAll that backs the grid. mDataResultAll and mPhotoPreviewGridView are static,
 * which lets the static nested cell class reach them to delete an entry and redraw the grid. The
 * Next button reads the grid's list and hands it, with the class and activity ids, to the edit
 * screen.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.morncheck.mycamera.camera.CameraInterface;
import com.zalvoria.libsv2.page.morncheck.mycamera.camera.preview.CameraSurfaceView;
import com.zalvoria.libsv2.page.morncheck.mycamera.util.DisplayUtil;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ClassCircleTakePhotoActivity extends KwbBaseActivity implements View.OnClickListener, CameraInterface.CamOpenOverCallback {
    private static final int TAKE_PHTOT = 1;
    private int mWidth;
    private CameraSurfaceView mSurfaceView = null;
    /**
     * Holds only the paths added since the last buildResultForPhoto call, which moves them into
     * mDataResultAll and then empties this list.
     */
    private ArrayList<String> mPicPaths = new ArrayList<String>();
    
    private TextView mTakePhoto;
    private TextView mLightTextView;
    private TextView mLocalImageView;
    private TopTitleView mTitleView;
    
    private PhotoPicker mPhotoPicker;
    /**
     * Static so the static ClassCircleTakePhotoGridViewCell can call setupData on it after a local
     * delete.
     */
    private static DataGridView mPhotoPreviewGridView;
    private String mWeekDate;
    /**
     * The full photo list shown in the grid, one DataItem per photo with an "imgUrl" key;
     * onInitParams replaces it with the incoming parcelable, which can be null.
     */
    private static DataResult mDataResultAll = new DataResult();
    /**
     * Total photo limit used by the local album picker, which is asked only for the slots still
     * free.
     */
    private int mPhoteSize = 15;
    /**
     * Torch state, flipped by the flash button so each tap alternates between openLight and
     * offLight.
     */
    private Boolean mIsLight = false;
    /**
     * Public and static; the switch-camera button reads it to choose between the back and front
     * camera.
     */
    public static Boolean mIsFrontCamera = false;
    private boolean mIsNew = false;
    private String mClassId;
    private String mId;
    
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ClassCircleTakePhotoActivity.class);
        activity.startActivity(intent);
    }
    
    public static void show(Activity activity, boolean isEdit) {
        Intent intent = new Intent();
        Bundle mDataBundle = new Bundle();
        mDataBundle.putBoolean("isEdit", isEdit);
        intent.putExtras(mDataBundle);
        intent.setClass(activity, ClassCircleTakePhotoActivity.class);
        activity.startActivity(intent);
    }
    
    /**
     * Launches the screen with an existing photo list for the grid, plus classId and id, which are
     * passed on unchanged to the edit screen when Next is tapped.
     */
    public static void show(Activity activity, boolean isNew, DataResult dataResult, String classId, String activityId) {
        Intent intent = new Intent();
        Bundle mDataBundle = new Bundle();
        mDataBundle.putBoolean("isNew", isNew);
        mDataBundle.putString("classId", classId);
        mDataBundle.putString("id", activityId);
        mDataBundle.putParcelable("dataResult", dataResult);
        intent.putExtras(mDataBundle);
        intent.setClass(activity, ClassCircleTakePhotoActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mWeekDate = params.getString("date");
        mIsNew = params.getBoolean("isNew");
        mClassId = params.getString("classId");
        mId = params.getString("id");
        mDataResultAll = params.getParcelable("dataResult");
        if (mDataResultAll != null) {
        }
    }
    
    /**
     * Opens the camera on every resume, off the main thread; because this activity is the
     * CamOpenOverCallback, cameraHasOpened runs once the open finishes.
     */
    protected void onResume() {
        super.onResume();
        Thread openThread = new Thread() {
            @Override
            public void run() {
                CameraInterface.getInstance().doOpenCamera(ClassCircleTakePhotoActivity.this);
            }
        };
        openThread.start();
    }
    
    protected void setContentLayout() {
        super.setContentLayout();
    }
    
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.class_circle_take_photo_activity);
        // Tells the user the first image becomes the cover, which matches the cover overlay
        // bindData shows at position 0.
        Tips.showLongTips("首张图片将会作为封面");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWidth = wm.getDefaultDisplay().getWidth();
        initView();
    }
    
    /**
     * Clears pending paths, wires every button to onClick, and fills the grid from the incoming
     * list.
     */
    void initView() {
        mPicPaths.clear();
        mTitleView = (TopTitleView) this.findViewById(R.id.top_title_view);
        mTitleView.setTitle("拍摄照片");
        // The title back button drops pending paths before closing, the same as the hardware back
        // key in onKeyDown.
        mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mPicPaths.clear();
                finish();
            }
        });
        if (!TextUtils.isEmpty(mWeekDate)) {
            mTitleView.setSubTitle(mWeekDate);
        }
        TextView cancelButton = (TextView) findViewById(R.id.textView_cancel);
        cancelButton.setOnClickListener(this);
        
        //快捷预览控件
        mPhotoPreviewGridView = (DataGridView) this.findViewById(R.id.take_photo_preview);
        mPhotoPreviewGridView.setDataCellClass(ClassCircleTakePhotoGridViewCell.class);
        // The grid does not scroll, and its selector is a transparent ColorDrawable, so tapped
        // cells show no highlight.
        mPhotoPreviewGridView.setScrollEnable(false);
        mPhotoPreviewGridView.setSelector(new ColorDrawable(0));
        mTakePhoto = (TextView) findViewById(R.id.textView_take_photo);
        mTakePhoto.setOnClickListener(this);
        mSurfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        
        
        //本地相册
        mLocalImageView = (TextView) this.findViewById(R.id.textView_local_photo);
        mLocalImageView.setOnClickListener(this);
        mPhotoPicker = new PhotoPicker(this);
        // Passes the picker a maximum size of 2048 by 2048 and a minimum of 300 by 150.
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(300, 150);
        mLightTextView = (TextView) findViewById(R.id.textView_flashLight);
        mLightTextView.setOnClickListener(this);
        TextView photoReturnView = (TextView) findViewById(R.id.textView_photo_return);
        photoReturnView.setOnClickListener(this);
        findViewById(R.id.textView_next).setOnClickListener(this);
        // Drops the last item of the incoming list before display; for example, 3 incoming items
        // show 2, and 1 item leaves an empty list with the grid hidden.
        if (mDataResultAll != null) {
            if (mDataResultAll.getItemsCount() > 0) {
                if (mDataResultAll.getItemsCount() == 1) {
                    mDataResultAll.removeByIndex(mDataResultAll.getItemsCount() - 1);
                    mPhotoPreviewGridView.setVisibility(View.GONE);
                } else {
                    mDataResultAll.removeByIndex(mDataResultAll.getItemsCount() - 1);
                    mPhotoPreviewGridView.setupData(mDataResultAll);
                }
            } else {
                mPhotoPreviewGridView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Turns each pending path into a DataItem with "imgUrl" set to the path and "local" set to
     * true, appends them to mDataResultAll (creating it if null) and clears the pending paths.
     * With 2 items already listed and 3 pending, it returns a 5-item list and leaves mPicPaths
     * empty. It returns the shared static object itself.
     */
    private DataResult buildResultForPhoto() {
        DataResult dataRet = new DataResult();
        int photoSize = mPicPaths.size();
        if (photoSize > 0) {
            for (int i = 0; i < photoSize; i++) {
                DataItem item = new DataItem();
                if (mPicPaths.size() >= i) {
                    item.setString("imgUrl", mPicPaths.get(i));
                    item.setBool("local", true);
                }
                dataRet.addItem(item);
            }
        }
        if (mDataResultAll == null) {
            mDataResultAll = new DataResult();
        }
        mDataResultAll.append(dataRet);
        mPicPaths.clear();
        return mDataResultAll;
    }
    
    @Override
    public void cameraHasOpened() {
        float previewRate = DisplayUtil.get(this);
        SurfaceHolder surfaceHolder = mSurfaceView.getSurfaceHolder();
        CameraInterface.getInstance().doStartPreview(surfaceHolder, previewRate);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            final int return_tag = 1;
            String imgPath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (imgPath != null && mPhotoPicker.getPickerTag() == return_tag) {
                File imgPathFile = new File(imgPath);
                if (imgPathFile.exists()) {
                    mPicPaths.add(imgPath);
                }
            }
            ArrayList<String> selLocalPhotoPaths = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);
            if (selLocalPhotoPaths != null) {
                for (String localPhoto : selLocalPhotoPaths) {
                    mPicPaths.add(localPhoto);
                }
            }
            mPhotoPreviewGridView.setupData(buildResultForPhoto());
            mPhotoPreviewGridView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows one photo in the preview grid, with a delete button and a cover marker on the first
     * cell.
     */
    private static class ClassCircleTakePhotoGridViewCell extends DataCell {
        private ImageView mDelete;
        private TextView mTextView;
        private ImageView mImg;
        private ImageView mImageViewGrey;
        
        
        @Override
        public int getCellViewLayoutID() {
            return R.layout.class_circle_take_photo_list_cell;
        }
        
        
        @Override
        public void bindView() {
            mTextView = (TextView) findViewById(R.id.textView_fm);
            mImg = (ImageView) findViewById(R.id.grid_item_image);
            mDelete = (ImageView) findViewById(R.id.item_delete);
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items flagged "mIsEdit" are deleted on the server by their "id". Other items
                    // are removed from the shared list by position, and the grid is redrawn from
                    // that list.
                    boolean mIsEdit = mDetail.getBool("mIsEdit");
                    if (mIsEdit) {
                        new DetailImageDeleteTask(mDetail.getString("id")).execute();
                    } else {
                        mDataResultAll.removeByIndex(mPosition);
                        mPhotoPreviewGridView.setupData(mDataResultAll);
                    }
                }
            });
            mImageViewGrey = (ImageView) findViewById(R.id.grid_item_image_first);
        }
        
        
        @Override
        public void bindData() {
            if (mPosition == 0) {
                mImageViewGrey.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.VISIBLE);
            } else {
                mImageViewGrey.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
            }
            // An "imgUrl" that names an existing file is decoded straight from disk; any other
            // value is loaded by Picasso as a 100dp square, center-cropped, with a placeholder on
            // error. An empty value shows the placeholder image.
            if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
                String strUrl = mDetail.getString("imgUrl");
                File mFlie = new File(strUrl);
                if (mFlie.exists()) {
                    try {
                        Bitmap bmp = BitmapFactory.decodeFile(strUrl);
                        mImg.setImageBitmap(bmp);
                        mImg.setVisibility(View.VISIBLE);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } else {
                    Picasso.with(getContext())
                            .load(mDetail.getString("imgUrl"))
                            .placeholder(R.drawable.common_image_square_placeholder_error)
                            .resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100)).centerCrop()
                            .error(R.drawable.common_image_square_placeholder_error)
                            .into(mImg);
                }
            } else {
                mImg.setImageResource(R.drawable.common_image_square_placeholder_error);
            }
        }
        
        /**
         * Calls ApiClassGroup.delImage with the image id in the background and shows the server's
         * message when it finishes.
         */
        private class DetailImageDeleteTask extends ProgressTipsTask {
            private String mImageIdPos;
            
            public DetailImageDeleteTask(String mImageLocation) {
                mImageIdPos = mImageLocation;
            }
            
            
            @Override
            protected DataResult doInBackground(String... params) {
                return ApiClassGroup.delImage(mImageIdPos);
            }
            
            @Override
            protected void onTaskFinished(DataResult result) {
                Tips.showTips(result.message);
                if (!result.hasError) {
                }
            }
        }
        
        /**
         * Deletes an image by path through ApiUpload; on success it removes this cell's row from
         * the adapter list and refreshes the adapter.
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
                    mAdapter.getDataList().removeByIndex(mPosition);
                    mAdapter.refreshData();
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        int viewId = v.getId();
        if (viewId == R.id.textView_take_photo) {
            if (mPicPaths.size() >= 15) {
                Tips.showTips("已拍满15张");
                return;
            }
            CameraInterface.getInstance().doTakePicture(
                new CameraInterface.OnTakePicSuccess() {
                    @Override
                    public void onSuccess(String picpath) {
                        // The capture callback locks on the activity while it changes the path
                        // list and the grid; a path whose file does not exist is ignored.
                        synchronized (ClassCircleTakePhotoActivity.this) {
                            File piciamgefile = new File(picpath);
                            if (piciamgefile.exists()) {
                                mPicPaths.add(picpath);
                                mPhotoPreviewGridView.setupData(buildResultForPhoto());
                                mPhotoPreviewGridView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        } else if (viewId == R.id.textView_cancel) {
            // Asks for confirmation only when unsaved pending paths exist. The positive button
            // closes the screen, and any other choice restarts the preview through
            // cameraHasOpened.
            if (mPicPaths.size() >= 1) {
                Tips.showConfirm("数据未保存，确定要取消吗？",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which){
                        if(DialogInterface.BUTTON_POSITIVE == which)
                            finish();
                        else
                            cameraHasOpened();
                        }
                    });
            } else {
                finish();
            }
        } else if (viewId == R.id.textView_local_photo) {
            // Tag 1 matches return_tag in onActivityResult. The picker is asked for the free
            // slots, for example 15 minus 4 listed photos gives 11.
            mPhotoPicker.setPickerTag(1);
            mPhotoPicker.showLocalPhoto(mPhoteSize - mDataResultAll.getItemsCount(), mPhoteSize);
        } else if (viewId == R.id.textView_flashLight) {
            if (mIsLight) {
                mIsLight = false;
                CameraInterface.getInstance().offLight();
            } else {
                CameraInterface.getInstance().openLight();
                mIsLight = true;
            }
        } else if (viewId == R.id.textView_photo_return) {
            // Passes this activity as the callback, so the preview restarts through
            // cameraHasOpened on the newly opened camera.
            if (mIsFrontCamera) {
                CameraInterface.getInstance().openBackCameraGingerbread(this);
            } else {
                CameraInterface.getInstance().openFrontFacingCameraGingerbread(this);
            }
        } else if (viewId == R.id.textView_next) {
            // Needs at least one photo. The list is taken from the grid so that deletions made in
            // cells are included, and this screen closes after launching the edit screen.
            if ((mDataResultAll != null) && mDataResultAll.getItemsCount() > 0) {
                mDataResultAll = mPhotoPreviewGridView.getDataList();
                ClassCircleEditPhotoActivity.show(this, mIsNew, mDataResultAll, mClassId, mId);
                finish();
            } else {
                Tips.showLongTips("请添加照片或拍摄照片");
            }
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears pending paths, closes the screen and returns true so the system does not
        // handle the key again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPicPaths.clear();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
