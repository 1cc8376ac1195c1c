/*
 * List cell for one recipe post: it binds text, counts, praise state and a photo grid from
 * mDetail, and wires taps to photo browsing, praising, sharing and the detail page. bindView finds
 * views and sets listeners once per view, while bindData refills them from the current mDetail,
 * rebuilding mFormItem first because buildGridData reads its image limit. Praising runs
 * ClickPraiseTask in the background, which writes praiseStatus and praiseCount back into the item
 * it was started for and refreshes the views only if the cell still shows that item. The grid is
 * reloaded only when its built image list changes.
 */
package com.zalvoria.libsv2.page.recipes.cell;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridMeasuredView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.form.FormItem;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.recipes.RecipesDetailActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;

public class RecipeHomeViewCell extends DataCell {

	private DataGridMeasuredView mGridView = null;
	private TextView mContent = null;
	private TextView mPostTime = null;
	private ImageView mButtonPraise = null;
	private TextView  mPraiseCount = null;
    private TextView  mCommentCount = null;
    /**
     * Last image list given to the grid, compared in bindData to skip reloading an unchanged list.
     */
    protected DataResult mImageGridCacheData = null;
	protected FormItem mFormItem = null;
	

	@Override
	public int getCellViewLayoutID() {
		return R.layout.recipe_home_list_item;
	}

	@Override
	public void bindView() {
		mFormItem = FormItemUtil.with(mDetail);
		mContent = (TextView) findViewById(R.id.item_recipe_content);
		mPostTime = (TextView) findViewById(R.id.post_time);
		mButtonPraise = (ImageView) findViewById(R.id.item_btn_praise);
		mPraiseCount = (TextView) findViewById(R.id.item_praise_count);
		mCommentCount = (TextView) findViewById(R.id.item_comment_count);
		
		//多图列表
		mGridView = (DataGridMeasuredView)findViewById(R.id.gridView);
        // findViewById may return null here, so each use of the grid in this class is
        // null-checked.
        if (mGridView != null) {
        	mGridView.setDataCellClass(RecipeGridViewCell.class);
        	mGridView.setSelector(new ColorDrawable(0)); //透明的选择器
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final DataResult images = mGridView.getDataList();
                    if (images != null) {
                        //处理显示
                    	PhotoBrowseActivity.showPhoto((Activity) getContext(), images
								.makeCopy().syncItemsDataFromKey("imgUrl", "url"),
								position);
                    }
                }
            }); 
        }
        
		// 赞
		LinearLayout mPraiseLayout = (LinearLayout) findViewById(R.id.item_btn_praise_layout);
		LinearLayout mCommentLayout = (LinearLayout) findViewById(R.id.item_btn_comment_layout);
		
		mPraiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Only a logged-in user who has not yet praised this item starts a request; a tap
			    // on an already praised item does nothing, and a logged-out user gets the login
			    // screen.
			    if (UserInfo.hasLogined()) {
					if (!mDetail.getBool("praiseStatus")) {
						new ClickPraiseTask(mDetail.getString("id")).execute();
					}
				} else {
					UserLoginRegisterEvents.showRequiredLoginActivity((Activity)mAdapter.getContext());
				}
			}
		});
		// 分享
		LinearLayout mShareLayout = (LinearLayout) findViewById(R.id.item_btn_share_layout);

		mShareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareActivity.showShare((Activity)mAdapter.getContext(), mDetail);
			}
		});
		
		//评论
		
		mCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               RecipesDetailActivity.showRecipesDetailActivity((Activity)mAdapter.getContext(), mDetail.getString("id"), true);
			}
		});
		
	}

	@Override
	public void bindData() {
		// Rebuilt on every bind since a reused cell gets a new mDetail, and buildGridData below
		// takes its image cap from mFormItem.
		mFormItem = FormItemUtil.with(mDetail);
		if (!TextUtils.isEmpty(mDetail.getString("postTime"))) {
			mPostTime.setText(mDetail.getString("postTime"));
			mPostTime.setVisibility(View.VISIBLE);
		} else {
			mPostTime.setVisibility(View.GONE);
		}

		// 内容
		if (!TextUtils.isEmpty(mDetail.getString("messageContent"))) {
			mContent.setText(mDetail.getString("messageContent"));
			mContent.setVisibility(View.VISIBLE);
		} else {
			mContent.setVisibility(View.GONE);
		}

		
		// A zero count shows the label text instead of the number; e.g. 0 shows 评论 and 3 shows 3.
		if (mDetail.getInt("commentCount") == 0) {
			mCommentCount.setText("评论");
		} else {
			mCommentCount.setText("" + mDetail.getInt("commentCount"));
		}
		
		if (mDetail.getInt("praiseCount") == 0) {
			mPraiseCount.setText("赞");
		} else {
			mPraiseCount.setText("" + mDetail.getInt("praiseCount"));
		}
		
		if(mDetail.getBool("praiseStatus")){
			mButtonPraise.setSelected(true);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
		}else{
			mButtonPraise.setSelected(false);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.thingrey));
		}

		if (mGridView != null) {
			DataResult imagesData = buildGridData(mDetail);
            // Skips setupData when DataResult.equals finds the new list equal to the cached one,
            // so rebinding the same item does not reload the grid.
            if (mImageGridCacheData == null || !mImageGridCacheData.equals(imagesData)) {
            	mImageGridCacheData = imagesData;
                mGridView.setupData(imagesData);
            }
		}
		
	}

	
	 // 构造多图的数据
    public DataResult buildGridData(DataItem dataItem) {
        DataItemArray ingredients = dataItem.getDataItemArray("pic");
        // images
        DataItemArray images = null;
        // A missing pic array yields an empty grid rather than a null one.
        if (ingredients == null) {
        	images = new DataItemArray();
        } else {
        	images = ingredients.makeCopy();
        }
        
        //取得最大的有效长度
        int maxImageCount = mFormItem.maxUploadImages();
        //最多可上传
        while (images.size() > maxImageCount) {
        	images.removeLastItem();
        }

        DataResult data = new DataResult();
        data.append(images);
        return data;
    }

	
	// 赞
	private class ClickPraiseTask extends SilentTask {
		private String mRelatedId;
		private DataItem mItem;
		private String mType = "2";

		public ClickPraiseTask(String relatedId) {
			mRelatedId = relatedId;
			// Captures the item at creation, since mDetail may point to another item by the time
			// the result arrives if the cell is reused.
			mItem = mDetail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DataResult doInBackground(String... param) {
			return ApiRecipes.addPraise(mRelatedId, mType);
		}

		@Override
		protected void onTaskFinished(DataResult result) {

			if (!result.hasError) {
				// The praised item is updated too, so a later rebind and the click guard both see
				// the praised state.
				mItem.setBool("praiseStatus", true);
				// View updates apply only while the cell still shows the praised item; otherwise
				// just the item's data changes.
				if (mItem == mDetail) {
					mButtonPraise.setSelected(true);
				}
				// The count is taken only when the response carries a non-empty one; it is stored
				// as a string and shown through getInt.
				if (!TextUtils.isEmpty(result.detailinfo.getString("praiseCount"))) {
					mItem.setString("praiseCount", result.detailinfo.getString("praiseCount"));
					if (mItem == mDetail) {
						mPraiseCount.setText("" + result.detailinfo.getInt("praiseCount"));
						mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
					}
				}
			} else {
				// On failure praiseStatus stays unset, so the user can tap again.
				Tips.showTips(result.message);
			}
		}
	}
}
