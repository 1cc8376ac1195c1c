/*
 * Lets an activity get a photo from the camera, the system gallery or the in-app album screen,
 * then checks its size, crops it when needed and re-encodes it into the app image cache. The host
 * activity calls a picker method, then passes its onActivityResult arguments to
 * isPhotoPickerActivityResult and onActivityResult, or to onLocalAlbumResult for album batches,
 * which return the final file path or null. mPictureSavePath carries the working file across these
 * activity launches, so the host must also forward onSaveInstanceState and onRestoreInstanceState
 * to keep it if the activity is recreated. A camera or gallery pick can take two round trips: the
 * first result may start the crop activity and return null, and the final path then arrives with
 * the crop result.
 */
package com.zalvoria.libsv2.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.device.Storage;
import com.zalvoria.libsv1.fs.FSManager;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.BitmapUtil.ImageSize;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.util.localalbum.imageloader.LocalAlbumActivity;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PhotoPicker {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int PHOTO_RESULT_WITH_DATA = 3024;
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_SELECTED_WITH_DATA = 3026;
	public static final int PHOTO_MULTI_SELECTED_REQUEST_WITH_DATA = 3027;

	/**
	 * When both values are positive, every accepted image is sent to cropping, and the crop keeps
	 * this width:height ratio.
	 */
	private int mImageStandardWidth = 0;
	private int mImageStandardHeight = 0;// 图片裁剪标准尺寸，裁剪时活动布局的宽高比例
	/**
	 * Upper bounds for re-encoded and cropped images; an image over either bound is cropped even
	 * when no ratio is set.
	 */
	private int mImageMaxWidth = 1080;
	private int mImageMaxHeight = 1920;
	/**
	 * If either value is below 1 the minimum check is off, and any readable image passes.
	 */
	private int mImageMinWidth = 0;
	private int mImageMinHeight = 0;
	protected Activity mParentActivity = null;

	/**
	 * Working file of the current pick: the camera target, then the gallery file, the crop output
	 * and finally the re-encoded cache copy.
	 */
	private File mPictureSavePath = null;

	/**
	 * Caller-defined value, kept in the saved state alongside the working file path.
	 */
	private int mPickerTag = 0;

	public int getPickerTag() {
		return mPickerTag;
	}

	public void setPickerTag(int pickerTag) {
		this.mPickerTag = pickerTag;
	}

	/**
	 * 处理保存在程序相关变量
	 * @param savedInstanceState
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The keys must match onSaveInstanceState; a missing path entry fails the instanceof check
		// and leaves the current field as it is.
		if (null != savedInstanceState) {
			mPickerTag = savedInstanceState.getInt("PhotoPickerTag", 0);
			Serializable savePath = savedInstanceState.getSerializable("PhotoPickerPictureSavePath");
			if (savePath instanceof File) {
				mPictureSavePath = (File) savePath;
			}
		}
	}

	/**
	 * 保存相关的数据到缓存中
	 * @param outState
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (null != outState) {
			outState.putInt("PhotoPickerTag", mPickerTag);
			// A null path is stored as well, so restoring after a cleared gallery pick gives no
			// file.
			outState.putSerializable("PhotoPickerPictureSavePath", mPictureSavePath);
		}
	}

	public PhotoPicker setMaxSize(int maxWidth, int maxHeight) {
		mImageMaxWidth = maxWidth;
		mImageMaxHeight = maxHeight;
		return this;
	}

	public PhotoPicker setMinImageSize(int minWidth, int minHeight) {
		mImageMinWidth = minWidth;
		mImageMinHeight = minHeight;
		return this;
	}

	public PhotoPicker setScaleSize(int cutScaleWidth, int cutScaleHeight) {
		mImageStandardWidth = cutScaleWidth;
		mImageStandardHeight = cutScaleHeight;
		return this;
	}

	public PhotoPicker(Activity parentActivity) {
		mParentActivity = parentActivity;
	}

	public void showPickerChoice() {
		DataPopupWindow popup = FormPopupPicker.build();
		popup.addAction("拍照").addAction("选择手机中的照片");
		popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int position) {
				// Option 0 leads to a CAMERA_WITH_DATA result and option 1 to a
				// PHOTO_SELECTED_WITH_DATA result, both handled by onActivityResult.
				if (position == 0) {
					takePhotoFromCamera();
				} else if (1 == position) {
					pickPhotoFromGallery();
				}
			} // end of onItemClick
		});
		popup.showInView(mParentActivity.getWindow().getDecorView());
	}

	// 从本地相册选择或拍照
	public void showPickerChoiceMultiPic(final int maxCount) {
		DataPopupWindow popup = FormPopupPicker.build();
		popup.addAction("拍照").addAction("相册");
		popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int position) {
				if (position == 0) {
					takePhotoFromCamera();
				} else if (1 == position) {
					// The album's results are recognised by the LOCAL_CUSTOM_ALBUM_RESULT result
					// code and read with onLocalAlbumResult.
					LocalAlbumActivity.show(mParentActivity, maxCount);
				}
			} // end of onItemClick
		});
		popup.showInView(mParentActivity.getWindow().getDecorView());
	}

	// 判断是不是选图相关的返回结果
	public boolean isPhotoPickerActivityResult(int requestCode, int resultCode, Intent data) {
		// The album result is matched by its result code, not by its request code.
		return requestCode == PhotoPicker.CAMERA_WITH_DATA || requestCode == PhotoPicker.PHOTO_SELECTED_WITH_DATA || requestCode == PhotoPicker.PHOTO_RESULT_WITH_DATA
				|| resultCode == LocalAlbumActivity.LOCAL_CUSTOM_ALBUM_RESULT;
	}

	/**
	 * 在当前Activity中调用此函数即可
	 * @param requestCode onActivityResult中返回的请求编码
	 * @param resultCode  onActivityResult中返回的参数
	 * @param data        onActivityResult中返回的数据
	 * @return 图片存储路径 如果为空，则未选择到
	 */
	public String onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than RESULT_OK, including a cancel, returns null and leaves the
		// working file unchanged.
		String picturePath = null;//图片存储路径

		//未取消操作
		if (Activity.RESULT_OK == resultCode) {
			//拍照成功
			if (requestCode == CAMERA_WITH_DATA) {
				// The camera wrote into the file chosen in takePhotoFromCamera, which
				// mPictureSavePath still points to.
				picturePath = processPicturePickedEvent();
			}
			//选取图片
			else if (requestCode == PHOTO_SELECTED_WITH_DATA) {
				if (null != data && null != data.getData()) {
					// The gallery file itself becomes the working file; it is only read, and the
					// copies go to the cache.
					mPictureSavePath = new File(FSManager.getRealFilePath(data.getData()));
					if (!FSManager.isFile(mPictureSavePath.getAbsolutePath())) {
						Tips.showTips("Sorry, 您选取的图片已被删除！");
					} else {
						picturePath = processPicturePickedEvent();
					}
				} else {
					Tips.showTips("Sorry, 无法从相册读取图片！");
				}
			}
			//裁剪图片成功
			else if (requestCode == PHOTO_RESULT_WITH_DATA) {
				// The size is checked again because the user can crop below the minimum.
				if (checkImageSize(getPictureSavePath())) {
					picturePath = getPictureSavePathRotated();
				}
			}
		}
		return picturePath;
	}
	
	/**
	 * Returns the album's list with each non-empty path replaced at the same index by a re-encoded
	 * cache copy, or null when the result code is not the album's or data is null. Removing and
	 * then adding at i keeps the order and the size of the list; empty entries stay as they are.
	 */
	public ArrayList onLocalAlbumResult(int requestCode, int resultCode, Intent data) {
		ArrayList paths = null;
		if (LocalAlbumActivity.LOCAL_CUSTOM_ALBUM_RESULT == resultCode && null != data) {
			paths = (ArrayList) data.getExtras().getSerializable("paths");
			for(int i = 0; i < paths.size(); i++){
				String path = (String) paths.get(i);
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				mPictureSavePath = new File(path);
				// If re-encoding or writing fails, the helper returns the current working file,
				// which the line above set to the original path.
				String newPath = getPictureSavePathRotated(path, i);
				paths.remove(i);
				paths.add(i, newPath);
			}
		}
		return paths;
	}

	/**
	 * 处理拍照或选取到的图片，需要时进行裁剪
	 */
	private String processPicturePickedEvent() {
		// Returns null when the size check fails or when the crop activity has been started.
		String picturePath = null;
		if (!checkImageSize(getPictureSavePath())) {
			return picturePath;
		}
		if (needCutImage(getPictureSavePath())) {
			// For the brand matched here the crop activity is not used: the image is re-encoded
			// into a cache file and then passed through getPictureSavePathRotated, so the path
			// returns at once.
			if (isMeizu()) {// 是魅族
				File oldPicPath = mPictureSavePath;

				// 保存到新的临时文件
				byte[] oldPicData = BitmapUtil.getBitmapBytesForPath(oldPicPath.getAbsolutePath(), mImageMaxHeight, mImageMaxWidth, 1024 * 1024 * 2, 95);
				if (null != oldPicData) {
					File newPicPath = new File(Storage.getAppImageCacheDir("image_cache") + File.separator + createPhotoName());
					if (FSManager.putFileContents(newPicPath.getAbsolutePath(), oldPicData)) {
						mPictureSavePath = newPicPath;
					}
				}

				picturePath = getPictureSavePathRotated();
			} else {
				// Starts the crop and returns null for now; the path comes back with
				// PHOTO_RESULT_WITH_DATA.
				cutImageFromFile(mPictureSavePath);
			}
		} else {
			picturePath = getPictureSavePathRotated();
		}
		return picturePath;
	}

	/**
	 * 裁剪后，将图片旋转正确
	 * @return
	 */
	private String getPictureSavePathRotated() {
		// Writes the re-encoded bytes to a new cache file and moves mPictureSavePath there only
		// when the write succeeds; otherwise the unchanged working path is returned.
		// getBitmapBytesForPath takes the height bound before the width.
		File oldPicPath = mPictureSavePath;
		// 读取图片的exif信息，旋转正确的方向
		byte[] oldPicData = BitmapUtil.getBitmapBytesForPath(oldPicPath.getAbsolutePath(), mImageMaxHeight, mImageMaxWidth, 1024 * 1024 * 2, 95);
		if (null != oldPicData) {
			File newPicPath = new File(Storage.getAppImageCacheDir("image_cache") + File.separator + createPhotoName());
			if (FSManager.putFileContents(newPicPath.getAbsolutePath(), oldPicData)) {
				mPictureSavePath = newPicPath;
			}
		}

		return getPictureSavePath();
	}

	private String getPictureSavePathRotated(String absolutePath, int index) {
		// 读取图片的exif信息，旋转正确的方向
		byte[] oldPicData = BitmapUtil.getBitmapBytesForPath(absolutePath, mImageMaxHeight, mImageMaxWidth, 1024 * 1024 * 2, 95);
		if (null != oldPicData) {
			File newPicPath = new File(Storage.getAppImageCacheDir("image_cache") + File.separator + createPhotoName());
			if (FSManager.putFileContents(newPicPath.getAbsolutePath(), oldPicData)) {
				mPictureSavePath = newPicPath;
			}
		}
		return getPictureSavePath();
	}

	/**
	 * 检查拍照或者选取图片的尺寸是否符合
	 * @return 是否符合返回 true; 不符合 返回 false;
	 */
	private boolean checkImageSize(String picPath) {
		// An unreadable image shows a tip and fails. Example: with a minimum of 600x600, an
		// 800x500 image fails on its height and shows an alert.
		boolean taskOK = false;
		ImageSize imageSize = BitmapUtil.getImageSize(picPath);
		if (null == imageSize) {
			Tips.showTips("Sorry, 读取图片发生未知错误！");
		} else if (mImageMinWidth < 1 || mImageMinHeight < 1) {
			taskOK = true;
		} else if (imageSize.width < mImageMinWidth || imageSize.height < mImageMinHeight) {
			Tips.showAlert("选择图片太小啦，请选择高宽比超过 " + mImageMinWidth + "*" + mImageMinHeight + "px的图片哦~");
		} else {
			taskOK = true;
		}
		return taskOK;
	}

	private boolean isMeizu() {
		String BRAND = Build.BRAND;
		// Case-insensitive substring match on the brand; an empty brand gives false.
		boolean meizu = TextUtils.isEmpty(BRAND) ? false : BRAND.toLowerCase().contains("meizu");
		return meizu;
	}

	/**
	 * 判断图片是否需要裁剪
	 * @param picPath
	 * @return 是否需要裁剪
	 */
	private boolean needCutImage(String picPath) {
		// Example with no ratio and max 1080x1920: a 1200x800 image needs a cut because of its
		// width, and a 1000x800 image does not; an unreadable image gives false.
		boolean needCut = false;
		ImageSize imageSize = BitmapUtil.getImageSize(picPath);
		if (null != imageSize) {
			// 设置了裁剪框的比例
			if (mImageStandardHeight > 0 && mImageStandardWidth > 0) {
				needCut = true;
			} else if (imageSize.height > mImageMaxHeight || imageSize.width > mImageMaxWidth) {
				needCut = true;
			}
		}
		return needCut;
	}

	public String getPictureSavePath() {
		// Null when no working file is held, for example after pickPhotoFromGallery or a failed
		// crop start.
		String path = null;
		if (null != mPictureSavePath) {
			try {
				path = mPictureSavePath.getAbsolutePath();
			} catch (Throwable ex) {
				AppUtil.print(ex);
			}
		}
		return path;
	}

	public void takePhotoFromCamera() {
		try {
			// The path is chosen before launch, so the camera writes the full image there through
			// EXTRA_OUTPUT.
			mPictureSavePath = new File(Storage.getAppImageCacheDir("image_cache") + File.separator + createPhotoName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureSavePath));
			mParentActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Tips.showTips("相机初始化失败");
		} catch (Throwable e) {
			String err_msg = e.getMessage();
			if (null == err_msg || err_msg.length() < 1) {
				err_msg = "相机发生未知故障";
			}
			Tips.showTips(err_msg);
		}
	}

	public static String createPhotoName() {
		// Locale.US keeps the digits ASCII; names are distinct only to the millisecond, so two
		// calls in the same millisecond give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		return (LocalSettings.getProductName() + "_Photo_IMG-" + dateFormat .format(new Date()) + ".jpg");
	}

	public void showLocalPhoto(int maxCount, int MaxPhotoSize) {
		// The choose limit is set through a static setter before the album screen is shown.
		LocalAlbumActivity.setmMaxChooseCount(MaxPhotoSize);
		LocalAlbumActivity.show(mParentActivity, maxCount);
	}

	public void pickPhotoFromGallery() {
		// Cleared so that a stale camera path is not used when the gallery returns no data.
		mPictureSavePath = null;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			intent.putExtra("return-data", false);
			mParentActivity.startActivityForResult(intent, PHOTO_SELECTED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Tips.showTips("初始化相册失败");
		} catch (Throwable e) {
			String err_msg = e.getMessage();
			if (null == err_msg || err_msg.length() < 1) {
				err_msg = "相册发生未知错误";
			}
			Tips.showTips(err_msg);
		}
	}

	private void cutImageFromFile(File f) {
		try {
			// Any failure in building the Uri or in the crop launch is shown as a tip.
			cutImageFromFile(Uri.fromFile(f));
		} catch (Throwable e) {
			Tips.showTips("读取图片信息出错，无法进行图片裁剪！");
		}
	}

	private void cutImageFromFile(Uri uri) {
		
		// Cleared first, so that if the size can't be read or the launch throws,
		// getPictureSavePath returns null and not the source image.
		mPictureSavePath = null;
		ImageSize cutSize = calculateNewImageSize(BitmapUtil.getImageSize(uri));

		if (null == cutSize) {
			Tips.showTips("读取图片信息出错，无法进行图片裁剪！");
			return;
		}

		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");// 发送裁剪信号
			// The aspect and output extras are set only when both sizes are positive; otherwise
			// the crop has no fixed shape.
			if (cutSize.width > 0 && cutSize.height > 0) {
				intent.putExtra("aspectX", cutSize.width);
				intent.putExtra("aspectY", cutSize.height);
				intent.putExtra("outputX", cutSize.width);
				intent.putExtra("outputY", cutSize.height);
			}
			intent.putExtra("return-data", false);// 设置为不返回数据。true:返回Bitmap false:不返回
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);// 大头针很讨厌，关掉识别
			// The crop writes into a fresh cache file, which onActivityResult reads under
			// PHOTO_RESULT_WITH_DATA.
			mPictureSavePath = new File(Storage.getAppImageCacheDir("image_cache") + File.separator + createPhotoName());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureSavePath));
			mParentActivity.startActivityForResult(intent, PHOTO_RESULT_WITH_DATA);
		} catch (Throwable e) {
			String err_msg = e.getMessage();
			if (null == err_msg || err_msg.length() < 1) {
				err_msg = "裁剪图片失败，系统遇到未知错误！";
			}
			Tips.showTips(err_msg);
		}
	}

	/**
	 * Returns null for a missing or non-positive size, and the input itself when no ratio is set
	 * and it fits the maximum; otherwise it trims the size to the ratio and then scales it down.
	 */
	public ImageSize calculateNewImageSize(ImageSize imageSize) {
		if (null == imageSize || imageSize.height < 1 || imageSize.width < 1) {
			return null;
		}

		ImageSize calculateSize = new ImageSize();

		if (null == imageSize || imageSize.height < 1 || imageSize.width < 1) {
			return null;
		}

		// 未设置裁剪比例且未超出最大尺寸时保持原尺寸
		if ((mImageStandardWidth < 1 || mImageStandardHeight < 1) && imageSize.width <= mImageMaxWidth && imageSize.height <= mImageMaxHeight) {
			return imageSize;
		}

		if (mImageStandardWidth > 0 && mImageStandardHeight > 0) {
			float widthHeightRatio = ((float) imageSize.width) / imageSize.height;
			float standardWidthHeightRatio = ((float) mImageStandardWidth) / mImageStandardHeight;

			if (Math.abs(widthHeightRatio - standardWidthHeightRatio) > 0) {
				// An image wider than the ratio keeps its height and loses width; a taller one
				// keeps its width and loses height. Example: 4000x3000 with a 1:1 ratio gives
				// 3000x3000.
				if (widthHeightRatio > standardWidthHeightRatio) {
					calculateSize.width = (int) (imageSize.height * standardWidthHeightRatio);
					calculateSize.height = imageSize.height;
				} else {
					calculateSize.width = imageSize.width;
					calculateSize.height = (int) (imageSize.width / standardWidthHeightRatio);
				}
			} else {
				calculateSize.width = imageSize.width;
				calculateSize.height = imageSize.height;
			}
		} else {
			calculateSize.width = imageSize.width;
			calculateSize.height = imageSize.height;
		}

		// The width and then the height are scaled down with the same factor, truncated to int.
		// Example: 3000x3000 with max 1080x1920 gives zoom 0.36 and then 1080x1080, which already
		// fits the height.
		if (mImageMaxWidth > 0 && mImageMaxHeight > 0) {
			float zoom = 1f;
			if (calculateSize.width > mImageMaxWidth) {
				zoom = ((float) mImageMaxWidth) / calculateSize.width;
				calculateSize.width = (int) (calculateSize.width * zoom);
				calculateSize.height = (int) (calculateSize.height * zoom);
				zoom = 1f;
			}
			if (calculateSize.height > mImageMaxHeight) {
				zoom = ((float) mImageMaxHeight) / calculateSize.height;
				calculateSize.width = (int) (calculateSize.width * zoom);
				calculateSize.height = (int) (calculateSize.height * zoom);
				zoom = 1f;
			}
		}

		return calculateSize;
	}
}
