/*
 * Process-wide singleton around android.hardware.Camera. It opens the default, front or back
 * camera, configures and starts the preview on a SurfaceHolder, takes JPEG pictures and switches
 * the torch. The static ClassCircleTakePhotoActivity.mIsFrontCamera records which camera is
 * active, and picture rotation and openLight both read it. Callers open a camera, start the
 * preview once cameraHasOpened fires, then take pictures, and doStopCamera releases the device.
 * The JPEG callback decodes and rotates the photo, saves it with FileUtil, reports the path
 * through OnTakePicSuccess and restarts the preview.
 */
package com.zalvoria.libsv2.page.morncheck.mycamera.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv2.page.classcircle.ClassCircleTakePhotoActivity;
import com.zalvoria.libsv2.page.morncheck.mycamera.util.CamParaUtil;
import com.zalvoria.libsv2.page.morncheck.mycamera.util.FileUtil;
import com.zalvoria.libsv2.page.morncheck.mycamera.util.ImageUtil;

import java.io.IOException;
import java.util.List;

public class CameraInterface {
	private Camera mCamera;
	private Camera.Parameters mParams;

	/**
	 * The last open callback is kept so that doOutSurfaceOpenCamera can reopen the camera with it.
	 */
	private CamOpenOverCallback mCallback;
	private OnTakePicSuccess mOnTakePicSuccess;
	/**
	 * This stays true unless doStartPreview picks FOCUS_MODE_AUTO, and false is what triggers the
	 * single explicit autoFocus call.
	 */
	private boolean isAutofocus = true;

	private CameraInterface() {

	}

	public Camera getmCamera() {
		return mCamera;
	}

	public void setmCamera(Camera mCamera) {
		this.mCamera = mCamera;
	}

	private static CameraInterface mCameraInterface;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	public interface CamOpenOverCallback {
		public void cameraHasOpened();
	}

	public interface OnTakePicSuccess {
		public void onSuccess(String path);
	}

	/**
	 * Reopens only if an open was requested before; otherwise this does nothing.
	 */
	public void doOutSurfaceOpenCamera() {
		if (mCallback != null) {
			doOpenCamera(mCallback);
		}
	}

	public void doOpenCamera(CamOpenOverCallback callback) {
		mCallback = callback;
		try {
			mCamera = Camera.open();
			ClassCircleTakePhotoActivity.mIsFrontCamera = false;
		} catch (Exception e) { // 可能设备没有摄像头
		}
		// The callback fires even when open threw, in which case mCamera keeps its previous value.
		callback.cameraHasOpened();
	}

	public void openFrontFacingCameraGingerbread(CamOpenOverCallback callback) {
		mCallback = callback;
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		// The loop never breaks: every front-facing camera is opened in turn, the last one stays
		// open, and the callback fires once per match. A camera must already be open, because with
		// mCamera null the NullPointerException is swallowed and nothing opens.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					mCamera = Camera.open(camIdx);
					ClassCircleTakePhotoActivity.mIsFrontCamera = true;
				} catch (RuntimeException e) {
				}
				callback.cameraHasOpened();
			}
		}
	}

	public void openBackCameraGingerbread(CamOpenOverCallback callback) {
		mCallback = callback;
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			// Same flow as the front-camera method, but matching back-facing cameras and clearing
			// mIsFrontCamera.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
					mCamera = Camera.open(camIdx);
					ClassCircleTakePhotoActivity.mIsFrontCamera = false;
				} catch (RuntimeException e) {
				}
				callback.cameraHasOpened();
			}
		}
	}

	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		if (null != mCamera) {
			mParams = mCamera.getParameters();
			mParams.setPictureFormat(ImageFormat.JPEG);
			CamParaUtil.getInstance().printSupportPictureSize(mParams);
			CamParaUtil.getInstance().printSupportPreviewSize(mParams);

			// CamParaUtil picks picture and preview sizes from the supported lists using
			// previewRate, with a fixed argument of 900.
			Camera.Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(
					mParams.getSupportedPictureSizes(), previewRate, 900);
			mParams.setPictureSize(pictureSize.width, pictureSize.height);

			Camera.Size previewSize = CamParaUtil.getInstance().getPropPreviewSize(
					mParams.getSupportedPreviewSizes(), previewRate, 900);
			mParams.setPreviewSize(previewSize.width, previewSize.height);

			// The preview is rotated 90 degrees, and the JPEG callback applies a matching rotation
			// of 90 degrees for the back camera or 270 degrees for the front camera.
			mCamera.setDisplayOrientation(90);

			CamParaUtil.getInstance().printSupportFocusMode(mParams);
			List<String> focusModes = mParams.getSupportedFocusModes();
			// The first matching rule wins. Listed model prefixes get continuous-picture if it is
			// supported; then continuous-video if supported (one prefix gets it regardless); then
			// continuous-picture; then auto. A device supporting both continuous modes that
			// matches no prefix gets continuous-video. If no rule matches, the camera's default
			// mode stays.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
					&& focusModes != null) {
				if ((Build.MODEL.startsWith("GT-I950")
						|| Build.MODEL.startsWith("GT-I9") || Build.MODEL
							.startsWith("M355"))
						&& focusModes
								.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if ((Build.MODEL.startsWith("MEIZU MX3") || Build.MODEL
						.startsWith("HTC D316d"))
						&& focusModes
								.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (Build.MODEL.startsWith("HTC D316d")
						|| focusModes
								.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} else if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					isAutofocus = false;
				}
			}
			// A failure here is only logged, so the preview start below is still attempted.
			try {
				mCamera.setParameters(mParams);
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mCamera.startPreview();
			if (!isAutofocus) {
				mCamera.autoFocus(mAutoFocusCallback);
			}
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// doTakePicture only acts while this flag is true.
			isPreviewing = true;
			// The parameters are read again to hold what the camera actually accepted.
			mParams = mCamera.getParameters();
		}
	}

	public void doStopCamera() {
		if (null != mCamera) {
			// After release mCamera is null, so the later calls that check it do nothing until a
			// camera is opened again.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreviewing = false;
			mCamera.release();
			mCamera = null;
		}
	}

	
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				camera.setOneShotPreviewCallback(null);
			}
		}
	};
	private boolean isPreviewing = false;
	
	public void doTakePicture(OnTakePicSuccess onTakePicSuccess) {
		mOnTakePicSuccess = onTakePicSuccess;
		// A picture is taken only while previewing. Any throwable is ignored, and in that case
		// onSuccess never fires.
		if (isPreviewing && (mCamera != null)) {
			try {
				mCamera.takePicture(mShutterCallback, null,
						mJpegPictureCallback);
			} catch (Throwable t) {
			}
		}
	}

	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback()
	// 快门按下的回调
	{
		public void onShutter() {
		}
	};
	Camera.PictureCallback mRawCallback = new Camera.PictureCallback()
	// 拍摄的未压缩原数据的回调
	{
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};
	Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback()
	// 对jpeg图像数据的回调
	{
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bitmap =null;
			if (data != null) {
				// 缩放图片
				bitmap = BitmapUtil.getBitmapForBytes(data, 1280, 720);
				// Stopping the preview clears isPreviewing, so a doTakePicture call made while
				// this photo is processed is ignored.
				mCamera.stopPreview();
				isPreviewing = false;
			}
			if (bitmap != null) {
				Bitmap rotaBitmap = null;
				if (ClassCircleTakePhotoActivity.mIsFrontCamera) {
					rotaBitmap = ImageUtil.getRotateBitmap(bitmap, 270.0f);
				} else {
					rotaBitmap = ImageUtil.getRotateBitmap(bitmap, 90.0f);
				}
				// The saved file's path from FileUtil is what the listener receives.
				String fileName = FileUtil.saveBitmap(rotaBitmap);
				if(mOnTakePicSuccess != null){
					mOnTakePicSuccess.onSuccess(fileName);
				}
			}

			// The preview restarts even when decoding failed and nothing was saved.
			mCamera.startPreview();
			isPreviewing = true;
		}
	};
	
	public void openLight() {
		if (mCamera != null) {
			try {
				// The torch is turned on only for the back camera, while offLight applies to
				// whichever camera is open.
				if(!ClassCircleTakePhotoActivity.mIsFrontCamera){
					Camera.Parameters parameter = mCamera.getParameters();
					parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(parameter);
				}
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
	}

	public void offLight() {
		if (mCamera != null) {
			try {
				Camera.Parameters parameter = mCamera.getParameters();
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameter);
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
	}

}
