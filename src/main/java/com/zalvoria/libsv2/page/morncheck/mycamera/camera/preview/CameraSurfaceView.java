package com.zalvoria.libsv2.page.morncheck.mycamera.camera.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalvoria.libsv2.page.morncheck.mycamera.camera.CameraInterface;

/**
 * The camera preview surface. Once the surface exists the camera is opened again with the last
 * callback, so its preview starts on a surface that is ready; when the surface goes the camera
 * is released.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mSurfaceHolder;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		// Registering in the constructor makes this view receive its own surface lifecycle below.
		mSurfaceHolder.addCallback(this);
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs each time the surface is created, e.g. when the activity comes back to the
		// foreground.
		CameraInterface.getInstance().doOutSurfaceOpenCamera();
	}

	/**
	 * Size and format changes are ignored; the camera is only set up in surfaceCreated.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraInterface.getInstance().doStopCamera();
	}
}
