/*
 * A camera screen that collects up to nine photos and returns their uploaded URLs to the caller.
 * show starts it for a result with a date subtitle. onResume opens the camera on a worker thread,
 * and cameraHasOpened then starts the preview on the surface view. The take-photo button asks
 * CameraInterface for a picture. Each saved file is uploaded by ImageAddTask, which appends the
 * returned image and thumbnail URLs and rebuilds the nine-slot preview grid. Confirm returns the
 * results; cancel and the back key ask first when any photo has been uploaded.
 */
package com.zalvoria.libsv2.page.morncheck;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.fs.FSManager;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.morncheck.cell.PhotoPreviewCell;
import com.zalvoria.libsv2.page.morncheck.mycamera.camera.CameraInterface;
import com.zalvoria.libsv2.page.morncheck.mycamera.camera.preview.CameraSurfaceView;
import com.zalvoria.libsv2.page.morncheck.mycamera.util.DisplayUtil;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

import java.io.File;
import java.util.ArrayList;

public class DoseTakePhotoActivity extends KwbBaseActivity implements View.OnClickListener, CameraInterface.CamOpenOverCallback {

    /**
     * The result code set on confirm; callers compare the result code they receive against this
     * value.
     */
    public static final int DOSE_TAKE_PHOTO_RESULT = DoseTakePhotoActivity.class.hashCode();
    /**
     * Full-size URLs from finished uploads, in capture order. mPreviewPaths holds the thumbnails
     * and grows in the same step, so index i refers to the same photo in both lists.
     */
    private final ArrayList<String> mPicPaths = new ArrayList<>();
    private final ArrayList<String> mPreviewPaths = new ArrayList<>();
    /**
     * One item per uploaded photo, rebuilt on every buildResultForPhoto call and returned on
     * confirm.
     */
    private final DataResult mPageResult = new DataResult();
    private String mWeekDate;
    private TextView mTakePhoto;
    private TopTitleView mTitleView;
    private DataGridView mPhotoPreviewGridView;
    private CameraSurfaceView mSurfaceView = null;

    public DoseTakePhotoActivity() {
        super();
    }

    public static void show(Activity activity, String date) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        intent.putExtras(bundle);
        intent.setClass(activity, DoseTakePhotoActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        this.mWeekDate = bundle.getString("date");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This activity is passed as the CamOpenOverCallback, so the preview starts in
        // cameraHasOpened, not here.
        Thread openThread = new Thread() {
            @Override
            public void run() {
                CameraInterface.getInstance().doOpenCamera(DoseTakePhotoActivity.this);
            }
        };
        openThread.start();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.dose_list_detail_take_photo_activity);
        mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTitleView.setTitle("晨检");
        mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back button deletes the cache and leaves without asking, unlike
                // the cancel button and the back key.
                deleteCache();
                finish();
            }
        });

        if (!TextUtils.isEmpty(mWeekDate)) {
            mTitleView.setSubTitle(mWeekDate);
        }

        TextView cancel = (TextView) findViewById(R.id.takepicture_cancel);
        cancel.setOnClickListener(this);
        mTakePhoto = (TextView) findViewById(R.id.take_photo);
        mTakePhoto.setOnClickListener(this);
        TextView confirm = (TextView) findViewById(R.id.takepicture_confirm);
        confirm.setOnClickListener(this);

        mPhotoPreviewGridView = (DataGridView) findViewById(R.id.take_photo_preview);
        mPhotoPreviewGridView.setDataCellClass(PhotoPreviewCell.class);
        mPhotoPreviewGridView.setScrollEnable(false);
        mPhotoPreviewGridView.setSelector(new ColorDrawable(0));
        // There are no photos yet, so the first build yields nine titled empty slots.
        mPhotoPreviewGridView.setupData(buildResultForPhoto());
        mPhotoPreviewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only filled slots open the browser. Filled slots come first in the grid, so the
                // position clicked is also that photo's index in mPicPaths.
                if (!TextUtils.isEmpty(mPhotoPreviewGridView.getDataItem(position).getString("imgUrl"))) {
                    //点击图片放大查看
                    DataResult imageList = new DataResult();
                    for (int i = 0; i < mPicPaths.size(); i++) {
                        DataItem itemDetail = new DataItem();
                        itemDetail.setString("url", mPicPaths.get(i));
                        imageList.addItem(itemDetail);
                    }
                    PhotoBrowseActivity.showPhoto(DoseTakePhotoActivity.this, imageList, position);
                }
            }
        });

        mSurfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
    }

    /**
     * Always returns nine items. For slot i (counting from 1), the item gets imgUrl and thumImgUrl
     * when that many photos exist; otherwise it gets a title and position i. Example with two
     * photos: slots 1 and 2 hold URLs, slots 3 and 4 get the third and fourth labels, and slots 5
     * to 9 share the generic label. mPageResult receives the same item objects as the filled
     * slots.
     */
    private DataResult buildResultForPhoto() {
        mPageResult.clear();
        DataResult photoResult = new DataResult();
        for (int i = 1; i <= 9; i++) {
            DataItem item = new DataItem();
            if (mPicPaths.size() >= i) {
                item.setString("imgUrl", mPicPaths.get(i - 1));
                mPageResult.addItem(item);
            }
            if (mPreviewPaths.size() >= i) {
                item.setString("thumImgUrl", mPreviewPaths.get(i - 1));
            }
            // Labels follow the slot number, not how many slots are empty.
            if (i > mPicPaths.size()) {
                if (i == 1) {
                    item.setString("title", "药品正面");
                } else if (i == 2) {
                    item.setString("title", "服用方法");
                } else if (i == 3) {
                    item.setString("title", "药品来源");
                } else if (i == 4) {
                    item.setString("title", "药品委托");
                } else {
                    item.setString("title", "药品照片");
                }
                item.setInt("position", i);
            }
            photoResult.addItem(item);
        }
        return photoResult;
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        int id = v.getId();
        if (id == R.id.take_photo) {
            // The limit matches the nine grid slots. The count includes finished uploads only, so
            // a photo still uploading is not counted yet.
            if (mPicPaths.size() >= 9) {
                Tips.showTips("已拍满9张");
            } else {
                CameraInterface.getInstance().doTakePicture(new CameraInterface.OnTakePicSuccess() {
                    @Override
                    public void onSuccess(String path) {
                        synchronized (DoseTakePhotoActivity.this) {
                            // Each successful capture starts its own upload task for the saved
                            // local file.
                            new ImageAddTask(path).execute();
                        }
                    }
                });
            }
        } else if (id == R.id.takepicture_confirm) {
            // With no photos, setResult is not called, so the caller receives the default
            // RESULT_CANCELED.
            if (mPicPaths.size() >= 1) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("result", mPageResult);
                bundle.putSerializable("imgUrls", mPicPaths);
                intent.putExtras(bundle);
                setResult(DOSE_TAKE_PHOTO_RESULT, intent);
            }
            deleteCache();
            finish();
        } else if (id == R.id.takepicture_cancel) {
            // The confirmation appears only once a thumbnail exists; otherwise the screen finishes
            // at once.
            if (mPreviewPaths.size() >= 1) {
                Tips.showConfirm("数据未保存，确定要取消吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button leaves. Any other choice keeps the screen and
                        // its photos.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                            deleteCache();
                        }
                    }
                });
            } else {
                finish();
            }
        }
    }

    private class ImageAddTask extends ProgressTipsTask {

        private String mAddLocalPath;

        public ImageAddTask(String addLocalPath) {
            // The progress message shown while the upload runs. On success onTaskFinished hides it
            // explicitly.
            super("图片上传中，请稍候...");
            this.mAddLocalPath = addLocalPath;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_MORNCHECK, mAddLocalPath, false);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On success both URLs are appended and the grid is rebuilt. On failure the server
            // message is shown and both lists stay unchanged.
            if (!result.hasError) {
                Tips.hiddenWaitingTips();
                mPicPaths.add(result.detailinfo.getString("imgUrl"));
                mPreviewPaths.add(result.detailinfo.getString("thumbnailUrl"));

                mPhotoPreviewGridView.setupData(buildResultForPhoto());
            } else
                Tips.showTips(result.message);

        }
    }

    /**
     * 删除缓存
     */
    private void deleteCache() {
        try {
            // The dose folder under the app-specific external files directory. Any error is caught
            // and logged, so leaving the screen never fails because of it.
            final String path = AppMain.getApp().getExternalFilesDir("") + File.separator + "dose" + File.separator;
            File file = new File(path);
            FSManager.deleteFile(file);
        } catch (Throwable e) {
            AppUtil.print(e);
        }
    }

    @Override
    public void cameraHasOpened() {
        // The preview rate comes from the screen's aspect ratio, so the preview can match the
        // display.
        float previewRate = DisplayUtil.getScreenRate(this);
        SurfaceHolder surfaceHolder = mSurfaceView.getSurfaceHolder();
        CameraInterface.getInstance().doStartPreview(surfaceHolder, previewRate);
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true marks the back key as consumed here; every other key goes to the
        // superclass.
        boolean ret = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //处理图片是否要保存
            if (mPreviewPaths.size() >= 1) {
                Tips.showConfirm("数据未保存，确定要取消吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                            deleteCache();
                        }
                    }
                });
            } else {
                finish();
            }
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
