/*
 * Shows one tile of a multi-image grid: either an add button, or a picture with a delete badge,
 * chosen by the item's isAdd flag. Tapping the badge starts one of two background tasks, picked by
 * mIsEdit, and each calls a server delete API. On success both tasks remove this cell's position
 * from the list held in static fields of CopyClassCircleBuildNewsActivity, then reload that
 * activity's grid from the shortened list.
 */
package com.zalvoria.libsv2.page.classcircle.news.cell;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.page.classcircle.news.CopyClassCircleBuildNewsActivity;
import com.squareup.picasso.Picasso;

public class ClassCicleCutAndAddGridViewCell extends DataCell {
    /**
     * After bindData exactly one of mImg and mImgAdd is visible, and mDelete is shown only
     * together with mImg.
     */
    private ImageView mImg, mImgAdd, mDelete;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.common_issue_mutilpic_item;
    }

    @Override
    public void bindView() {
        mImg = (ImageView) findViewById(R.id.grid_item_image);
        mImgAdd = (ImageView) findViewById(R.id.grid_item_add);
        mDelete = (ImageView) findViewById(R.id.item_delete);

        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads mDetail when tapped, not when bound, so it acts on whichever
                // item the cell holds at that moment.
                boolean mIsEdit = mDetail.getBool("mIsEdit");
                Log.i("mIsEdit","mDetail mIsEdit="+mIsEdit);
                // When mIsEdit is true the image is removed by its id through the class-group API;
                // otherwise it is removed by its imgUrl through the upload API.
                if (mIsEdit){
                    new DetailImageDeleteTask(mDetail.getString("id")).execute();
                }else{
                    new ImageDeleteTask(mDetail.getString("imgUrl")).execute();
                }

            }
        });
    }

    @Override
    public void bindData() {
        // Add tiles hide the picture and the delete badge, so an add tile can never be deleted.
        if (mDetail.getBool("isAdd")) {
            mImgAdd.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.GONE);
            mImg.setVisibility(View.GONE);
        } else {
            mImg.setVisibility(View.VISIBLE);
            mImgAdd.setVisibility(View.GONE);
            mDelete.setVisibility(View.VISIBLE);
            // An empty or missing imgUrl skips Picasso and shows the same drawable that the load
            // uses as its placeholder and error image; a URL is loaded as a square of dip2px(100)
            // on each side, center-cropped.
            if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
                Picasso.with(getContext()).load(mDetail.getString("imgUrl")).placeholder(R.drawable.common_image_square_placeholder_error).resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100)).centerCrop().error(R.drawable.common_image_square_placeholder_error).into(mImg);
            } else {
                mImg.setImageResource(R.drawable.common_image_square_placeholder_error);
            }
        }
    }

    /**
     * Deletes by image URL; the task's background step makes the API call and its finishing step
     * updates the shared list.
     */
    private class ImageDeleteTask extends ProgressTipsTask {
        private String mDelImagePath;

        public ImageDeleteTask(String delImagePath) {
            mDelImagePath = delImagePath;
        }

        @Override
        protected DataResult doInBackground(String... arg0) {
            return ApiUpload.delImageUrl(mDelImagePath);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            // The server message is shown whether or not the call failed; only success changes the
            // list.
            Tips.showTips(data.message);
            if (!data.hasError) {
                // Removal uses mPosition, so the shared list must still be in the order the grid
                // was built from; reloading the grid afterwards moves later tiles up one place.
                CopyClassCircleBuildNewsActivity.mDataResult.removeByIndex(mPosition);
                CopyClassCircleBuildNewsActivity.mDataGridView.setupData(CopyClassCircleBuildNewsActivity.mDataResult);
            }
        }
    }

    /**
     * Follows the same flow as ImageDeleteTask, but the delete request carries the image id
     * instead of its URL.
     */
    private class DetailImageDeleteTask extends ProgressTipsTask {
        private String mImageIdPos;

        public DetailImageDeleteTask(String mImageLocation) {
            mImageIdPos = mImageLocation;
        }

        @Override
        protected DataResult doInBackground(String... arg0) {
            return ApiClassGroup.delImage(mImageIdPos);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            Tips.showTips(data.message);
            if (!data.hasError) {
                CopyClassCircleBuildNewsActivity.mDataResult.removeByIndex(mPosition);
                CopyClassCircleBuildNewsActivity.mDataGridView.setupData(CopyClassCircleBuildNewsActivity.mDataResult);
            }
        }
    }
}
