/*
 * Plays a video into a TextureView and sets the view's transform so the picture is scaled and
 * placed by the scalableType attribute. player() creates the MediaPlayer on first use and gives it
 * the current surface, or onSurfaceTextureAvailable does so later. Changes in video size and in
 * view size both end in scaleVideoSize. Detaching from the window stops and releases the player
 * and clears the field, so any later call builds a fresh one.
 */
package com.zalvoria.libsv1.scalablevideoview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.app.AppUtil;

import java.io.IOException;

/**
 * 用TextureView播放视频，画面按scalableType（attrs: scaleStyle）缩放和对齐：<br>
 * setUrlData(路径或URL) → prepare(监听) → 在监听中start()
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener
{
	// scalableType values (attrs.xml, scaleStyle)
	private static final int	TYPE_NONE			= 0;
	private static final int	TYPE_FIT_XY			= 1;
	private static final int	TYPE_FIT_START		= 2;
	private static final int	TYPE_FIT_CENTER		= 3;
	private static final int	TYPE_FIT_END		= 4;
	/**
	 * Each pivot range indexes a 3x3 grid in column order, where index / 3 is the horizontal place
	 * and index % 3 the vertical. So 5 is left-top, 6 left-centre, 8 centre-top and 13
	 * right-bottom.
	 */
	private static final int	TYPE_LEFT_TOP		= 5;	// 5..13: original size, 14..22: crop, by pivot
	private static final int	TYPE_LEFT_TOP_CROP	= 14;
	/**
	 * 23, 24 and 25 give start, centre and end on both axes, as FIT_START to FIT_END do.
	 */
	private static final int	TYPE_START_INSIDE	= 23;	// 23..25: shrink to fit only when larger

	private MediaPlayer			mMediaPlayer;
	private int					mScalableType		= TYPE_NONE;

	public ScalableVideoView(Context context)
	{
		this(context, null);
	}

	public ScalableVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ScalableVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (attrs != null)
		{
			// A view created in code has no attributes, so its type stays TYPE_NONE, the default
			// stretch.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0, 0);
			mScalableType = a.getInt(R.styleable.scaleStyle_scalableType, TYPE_NONE);
			a.recycle();
		}
		setSurfaceTextureListener(this);
	}

	/**
	 * The size listener is set before any data source, so the first reported size already scales.
	 * setSurface attaches the texture if it already exists. setLooping and setVolume also create
	 * the player through this method.
	 */
	private MediaPlayer player()
	{
		if (mMediaPlayer == null)
		{
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
			{
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
				{
					scaleVideoSize(width, height);
				}
			});
			setSurface();
		}
		return mMediaPlayer;
	}

	/** 设置视频文件路径或URL（重置播放器） */
	public void setUrlData(String path) throws IOException
	{
		MediaPlayer mp = player();
		// reset returns a player in any state to idle, which setDataSource requires; a player that
		// was prepared or playing loses that state.
		mp.reset();
		mp.setDataSource(path);
	}

	/** 异步准备播放，准备好后调用listener */
	public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException
	{
		MediaPlayer mp = player();
		mp.setOnPreparedListener(listener);
		// prepareAsync returns at once; the listener set just before it is where playback can
		// begin, and a later prepare call replaces it.
		mp.prepareAsync();
	}

	public void setLooping(boolean looping)
	{
		player().setLooping(looping);
	}

	public void setVolume(float leftVolume, float rightVolume)
	{
		player().setVolume(leftVolume, rightVolume);
	}

	public void start()
	{
		// Before any setUrlData or prepare, or after detach, there is no player and nothing
		// happens.
		if (mMediaPlayer != null)
		{
			// A player that is not prepared refuses to start; the view then simply stays still.
			try
			{
				mMediaPlayer.start();
			}
			catch (IllegalStateException e)
			{
				AppUtil.print(e);
			}
		}
	}

	public void pause()
	{
		if (mMediaPlayer != null)
		{
			try
			{
				if (mMediaPlayer.isPlaying())
				{
					mMediaPlayer.pause();
				}
			}
			catch (IllegalStateException e)
			{
				AppUtil.print(e);
			}
		}
	}

	/** 把当前的画面（SurfaceTexture）交给播放器 */
	public void setSurface()
	{
		// getSurfaceTexture is null until the texture exists; in that case
		// onSurfaceTextureAvailable gives the player its surface instead.
		SurfaceTexture texture = getSurfaceTexture();
		if (mMediaPlayer != null && texture != null)
		{
			mMediaPlayer.setSurface(new Surface(texture));
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		// A player created before the texture existed gets its surface here. With no player yet,
		// player() picks the texture up later through setSurface.
		if (mMediaPlayer != null)
		{
			mMediaPlayer.setSurface(new Surface(surface));
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		if (mMediaPlayer != null)
		{
			// The matrix is in view units and goes stale when the view changes size, so it is
			// computed again from the current video size. Zero sizes from before the video is
			// known are ignored by scaleVideoSize.
			scaleVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (mMediaPlayer != null)
		{
			// The next setUrlData creates a new player.
			try
			{
				// stop throws on a player that was never prepared; the exception is swallowed so
				// that release still runs.
				mMediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/** 按scalableType计算画面变换：TextureView默认把视频拉伸到整个View */
	private void scaleVideoSize(int videoWidth, int videoHeight)
	{
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0)
		{
			return;
		}
		// fit is the largest scale that keeps the whole video inside the view, and crop is the
		// smallest that covers the view. For example, a 640x360 video in a 320x320 view gives fit
		// 0.5 and crop about 0.889.
		float fit = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
		float crop = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
		float scale; // video pixels to view pixels
		int pivotX;
		int pivotY; // 0 start, 1 centre, 2 end
		int type = mScalableType;
		if (type == TYPE_NONE || type == TYPE_FIT_XY)
		{
			// A null transform keeps TextureView's default of stretching the video over the whole
			// view, which is what FIT_XY means.
			setTransform(null);
			return;
		}
		else if (type >= TYPE_FIT_START && type <= TYPE_FIT_END)
		{
			scale = fit;
			// FIT_START, FIT_CENTER and FIT_END map to pivots 0, 1 and 2 on both axes.
			pivotX = pivotY = type - TYPE_FIT_START;
		}
		else if (type >= TYPE_START_INSIDE)
		{
			// The scale is capped at 1, so a smaller video keeps its own size and a larger one
			// shrinks to fit.
			scale = Math.min(fit, 1.0f);
			pivotX = pivotY = type - TYPE_START_INSIDE;
		}
		else
		{
			// leftTop, leftCenter, leftBottom, centerTop, ... rightBottom (then the same as crop)
			boolean isCrop = type >= TYPE_LEFT_TOP_CROP;
			int index = type - (isCrop ? TYPE_LEFT_TOP_CROP : TYPE_LEFT_TOP);
			scale = isCrop ? crop : 1.0f;
			pivotX = index / 3;
			pivotY = index % 3;
		}
		float contentWidth = videoWidth * scale;
		float contentHeight = videoHeight * scale;
		Matrix matrix = new Matrix();
		// TextureView already stretches the video to the view, so the matrix scales by content
		// size over view size to undo that stretch. For example, a 640x360 video in a 320x320 view
		// with FIT_CENTER gives content of 320x180, a scale of (1, 0.5625) and a translate of (0,
		// 70).
		matrix.setScale(contentWidth / viewWidth, contentHeight / viewHeight);
		// The space left over, times pivot / 2, puts the content at the start (0), middle (1) or
		// end (2). With crop the leftover is negative, so the part outside the view is cut on the
		// side away from the pivot.
		matrix.postTranslate((viewWidth - contentWidth) * pivotX / 2, (viewHeight - contentHeight) * pivotY / 2);
		setTransform(matrix);
	}
}
