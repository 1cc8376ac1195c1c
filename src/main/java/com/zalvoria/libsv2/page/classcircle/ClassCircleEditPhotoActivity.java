/*
 * Lets the user crop each photo of a post to a square before moving on to the post editor. Photos
 * arrive as items of a parcelled DataResult, each with an imgUrl, a local flag and an isChoose
 * flag. The thumbnail grid shows all of them, and the large ClipImageLayout holds the one at mPos.
 * Switching thumbnails first clips the shown photo and overwrites its file if it is still local,
 * then loads the new one; Next clips every remaining local item the same way and hands the updated
 * DataResult to one of two editor screens. Local files are decoded with a sample size from
 * computeSampleSize to bound memory, while other paths go through Picasso.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.news.CopyClassCircleBuildNewsActivity;
import com.zalvoria.libsv2.page.classcircle.view.ClipImageLayout;
import com.zalvoria.libsv2.page.classcircle.view.ClipZoomImageView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ClassCircleEditPhotoActivity extends KwbBaseActivity {

	private DataGridView mPhotoPreviewGridView;
	private DataResult mDataResult;
	private ClipImageLayout mImageLayout;
	private ClipZoomImageView mClipZoomImageView;
	private String mClassId,mId;
	/**
	 * Screen width in pixels; used as the side of the square crop area and, squared, as the pixel
	 * budget when decoding photos for clipping.
	 */
	private int mWidth;
	private boolean mIsNews = false;
	/**
	 * Index of the item shown in the crop view; starts at 0 to match the item onInitParams marks
	 * as chosen, and is the item clipped when another thumbnail is clicked.
	 */
	private int mPos = 0;

	private ArrayList<Object> mCutBitmap = new ArrayList<Object>();

	/**
	 * Opens the screen without photos: mDataResult stays null, so the grid is hidden and the Next
	 * button does nothing.
	 */
	public static void show(Activity activity,boolean isNews) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("new", isNews);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleEditPhotoActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The class and item ids are not used here; the Next button forwards them unchanged to the
	 * next screen.
	 */
	public static void show(Activity activity,boolean isNews,DataResult result,String classId,String id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("new", isNews);
		bundle.putString("classId", classId);
		bundle.putString("id", id);
		bundle.putParcelable("dataResult", result);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleEditPhotoActivity.class);
		activity.startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mIsNews = bundle.getBoolean("new");
		mClassId = bundle.getString("classId");
		mId = bundle.getString("id");
		mDataResult = bundle.getParcelable("dataResult");
		// Only the first item starts selected, so the grid highlights the photo that initView
		// loads into the crop view.
		if(mDataResult !=null && mDataResult.getItemsCount()>0){
			mDataResult.setAllItemsToBooleanValue("isChoose", false);
			mDataResult.getItem(0).setBool("isChoose", true);
		}
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.class_circle_edit_photo_activity);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Must be read before initView, which sizes the crop area and the decode budget from it.
		mWidth = wm.getDefaultDisplay().getWidth();
		initView();
	}

	private void initView() {
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle(R.string.class_circle_edit_phot);
		topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		mImageLayout = (ClipImageLayout) findViewById(R.id.imageView_chooseImage);//选择的图片
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mImageLayout.getLayoutParams();
				linearParams.height = mWidth;// 裁剪区域高度设为屏幕宽度，保持正方形
				
		mImageLayout.setLayoutParams(linearParams);
		mClipZoomImageView = mImageLayout.getmZoomImageView();
		 
		topTitleView.setRightButtonText( R.string.next);
		topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each item still flagged local has not been clipped yet; its file is decoded into
				// the hidden crop view, clipped and overwritten, then flagged non-local so it is
				// not clipped twice. Items already clipped on a thumbnail switch are skipped.
				if (mDataResult != null && mDataResult.getItemsCount() > 0) {
					for (int i = 0; i < mDataResult.getItemsCount(); i++) {
						boolean isLocal = mDataResult.getItem(i).getBool("local");
						String strUrl = mDataResult.getItem(i).getString("imgUrl");
						if (isLocal) {
							File file = new File(strUrl);
							if (file.exists()) {
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(strUrl, opts);
								// Budget of mWidth squared pixels: for a 4000x3000 photo on a
								// 1080-pixel screen, sqrt(12000000/1166400) rounds up to 4, giving
								// a 1000x750 bitmap.
								opts.inSampleSize = computeSampleSize(opts, -1, mWidth*mWidth);
								opts.inJustDecodeBounds = false;

								try {
									Bitmap bmp = BitmapFactory.decodeFile(strUrl, opts);
									mClipZoomImageView.setImageBitmap(bmp);
									// Hidden so each photo loaded here only for clipping is not
									// shown on screen.
									mClipZoomImageView.setVisibility(View.INVISIBLE);
								} catch (OutOfMemoryError err) {
									err.printStackTrace();
									// On a decode failure the item is skipped and keeps its local
									// flag.
									continue;
								}
							}
							Bitmap bitmapCut = mImageLayout.clip();
							saveBitmapFile(bitmapCut, mDataResult.getItem(i).getString("imgUrl"));
							mDataResult.getItem(i).setBool("local", false);
						}
					}
					
					// The new flag picks which screen receives the clipped DataResult; this screen
					// closes either way.
					if (mIsNews) {
						CopyClassCircleBuildNewsActivity.showClassCircleBuildNewsActivity(ClassCircleEditPhotoActivity.this,mClassId, mDataResult,mId);
						finish();
					}else {
						CopyClassCircleNewOrEditActivity.showCopyClassCircleNewOrEditActivity(ClassCircleEditPhotoActivity.this,mClassId, mDataResult,mId);
						finish();
					}
				}
			}
		});

		mPhotoPreviewGridView = (DataGridView) findViewById(R.id.take_photo_preview);
		mPhotoPreviewGridView.setDataCellClass(ClassCircleTakePhotoGridViewCell.class);
		mPhotoPreviewGridView.setScrollEnable(false);
		mPhotoPreviewGridView.setSelector(new ColorDrawable(0));
		// The first item is loaded into the crop view to match mPos 0, here with a fixed 512x512
		// budget rather than the screen width. Paths that are not existing files are loaded by
		// Picasso.
		if (mDataResult != null && mDataResult.getItemsCount() > 0) {
			mPhotoPreviewGridView.setupData(mDataResult);
			String strUrl = mDataResult.getItem(0).getString("imgUrl");
			File file = new File(strUrl);
			if (file.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(strUrl, opts);
				// For a 4000x3000 photo, sqrt(12000000/262144) is about 6.8, rounded up to 7 and
				// then to the power of two 8, so the bitmap is 500x375.
				opts.inSampleSize = computeSampleSize(opts, -1, 512*512);
				opts.inJustDecodeBounds = false;
				
				try {
					Bitmap bmp = BitmapFactory.decodeFile(strUrl, opts);
					mClipZoomImageView.setImageBitmap(bmp);
					mClipZoomImageView.setVisibility(View.VISIBLE);
				} catch (OutOfMemoryError err) {
					err.printStackTrace();
				}
			} else {
				Picasso.with(this).load(strUrl).into(mClipZoomImageView);
			}
			
		} else {
			mPhotoPreviewGridView.setVisibility(View.GONE);
		}

		
		mPhotoPreviewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent == mPhotoPreviewGridView) {
					// The item being left is clipped from the crop view's current state and its
					// file overwritten before mPos moves, so the user's crop of it is kept.
					boolean isLocal = mDataResult.getItem(mPos).getBool("local");
					if (isLocal) {
						Bitmap bitmapCut = mImageLayout.clip();
						saveBitmapFile(bitmapCut, mDataResult.getItem(mPos).getString("imgUrl"));
						mDataResult.getItem(mPos).setBool("local", false);
					}
					mPos = position;
					String strUrl = mDataResult.getItem(position).getString("imgUrl");
					if (!TextUtils.isEmpty(strUrl)) {
						File file = new File(strUrl);
						if (file.exists()) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(strUrl, opts);
							opts.inSampleSize = computeSampleSize(opts, -1, mWidth*mWidth);
							opts.inJustDecodeBounds = false;
							
							try {
								Bitmap bmp = BitmapFactory.decodeFile(strUrl, opts);
								mClipZoomImageView.setImageBitmap(bmp);
								mClipZoomImageView.setVisibility(View.VISIBLE);
							} catch (OutOfMemoryError err) {
								err.printStackTrace();
								// Clearing local stops the crop view, which still shows the
								// previous photo, from being clipped into this item's file when
								// the user switches away or presses Next.
								mDataResult.getItem(position).setBool("local", false);
							}
						} else {
							Picasso.with(ClassCircleEditPhotoActivity.this).load(strUrl).into(mClipZoomImageView);
							mClipZoomImageView.setVisibility(View.VISIBLE);
						}
					} else {
						Picasso.with(ClassCircleEditPhotoActivity.this).load(strUrl).into(mClipZoomImageView);
						mClipZoomImageView.setVisibility(View.VISIBLE);
					}
					// Selection moves to the clicked item and the grid is rebuilt so the delete
					// icon follows it.
					mDataResult.setAllItemsToBooleanValue("isChoose", false);
					mDataResult.getItem(position).setBool("isChoose", true);
					mPhotoPreviewGridView.setupData(mDataResult);
				}
			}
		});
	}
	
	//缩略图的大小
	public int computeSampleSize(BitmapFactory.Options options,
	        int minSideLength, int maxNumOfPixels) {
	    // Rounds the initial factor up to a power of two while it is at most 8 (3 becomes 4, 5
	    // becomes 8) and above 8 up to a multiple of 8 (10 becomes 16).
	    int initialSize = computeInitialSampleSize(options, minSideLength,
	            maxNumOfPixels);

	    int roundedSize;
	    if (initialSize <= 8) {
	        roundedSize = 1;
	        while (roundedSize < initialSize) {
	            roundedSize <<= 1;
	        }
	    } else {
	        roundedSize = (initialSize + 7) / 8 * 8;
	    }

	    return roundedSize;
	}
	
	/**
	 * lowerBound is the smallest factor that brings the image within maxNumOfPixels; upperBound is
	 * the largest that keeps both sides at least minSideLength. A value of -1 disables either
	 * limit, with 128 as the cap when no minimum side is given.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
	    double w = options.outWidth;
	    double h = options.outHeight;

	    int lowerBound = (maxNumOfPixels == -1) ? 1 :(int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
	    int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

	    if (upperBound < lowerBound) {
	        // return the larger one when there is no overlapping zone.
	        return lowerBound;
	    }

	    // Every caller here passes minSideLength -1, so unless maxNumOfPixels is also -1,
	    // lowerBound is returned.
	    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	        return 1;
	    } else if (minSideLength == -1) {
	        return lowerBound;
	    } else {
	        return upperBound;
	    }
	}
	
	/**
	 * Thumbnail cell of the preview grid; mPosition and mDetail are inherited from DataCell and
	 * identify the item being drawn.
	 */
	private class ClassCircleTakePhotoGridViewCell extends DataCell {

		@Override
		public int getCellViewLayoutID() {
			return R.layout.class_circle_take_photo_list_cell_edit;
		}

		private ImageView mImg;
		private ImageView mDelete, mImageViewGrey;
		private TextView mTextView;
		private RelativeLayout mRelativeLayout;

		@Override
		public void bindView() {
			mRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_all);
			mTextView = (TextView) findViewById(R.id.textView_fm);
			mImg = (ImageView) findViewById(R.id.grid_item_image);
			mDelete = (ImageView) findViewById(R.id.item_delete);
			mImageViewGrey = (ImageView) findViewById(R.id.grid_item_image_first);
		}

		@Override
		public void bindData() {
			// Only the first item gets the grey overlay and label, setting position 0 apart from
			// the others.
			if (mPosition == 0) {
				mImageViewGrey.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
			} else {
				mImageViewGrey.setVisibility(View.GONE);
				mTextView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
				String strUrl = mDetail.getString("imgUrl");
				File file = new File(strUrl);
				if (file.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(strUrl, opts);
					// Thumbnails use the fixed 512x512 budget whatever the screen size.
					opts.inSampleSize = computeSampleSize(opts, -1, 512*512);
					opts.inJustDecodeBounds = false;
					
					try {
						Bitmap bmp = BitmapFactory.decodeFile(strUrl, opts);
						mImg.setImageBitmap(bmp);
						mImg.setVisibility(View.VISIBLE);
					} catch (OutOfMemoryError err) {
						err.printStackTrace();
					}
				} else {
					// Non-file paths are fetched by Picasso and center-cropped to a 100dp square,
					// with the same drawable as placeholder and error image.
					Picasso.with(getContext()).load(mDetail.getString("imgUrl"))
							.placeholder(R.drawable.common_image_square_placeholder_error)
							.resize(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100)).centerCrop()
							.error(R.drawable.common_image_square_placeholder_error).into(mImg);
				}
			} else {
				mImg.setImageResource(R.drawable.common_image_square_placeholder_error);
			}
			// Only the chosen item, the one in the crop view, shows the delete icon.
			if (mDetail.getBool("isChoose")) {
				mDelete.setVisibility(View.VISIBLE);
			} else {
				mDelete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Overwrites the file at url with the bitmap as JPEG at quality 100, so the clipped square
	 * replaces the original photo in place; a write failure is only printed.
	 */
	public void saveBitmapFile(Bitmap bitmap,String url){

	   File file = new File(url);

	   try {
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	    bos.flush();
	    bos.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	}
}
