/*
 * Draws a GIF from a raw resource with android.graphics.Movie and loops it by redrawing every
 * frame while the view is visible. setMovieResource decodes the resource and resets the start
 * time. onMeasure uses the GIF's own size where the measure spec allows. onDraw picks the frame
 * from the elapsed time and scales it to fit, centred.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 循环播放GIF动画（raw资源）的View
 */
@SuppressWarnings("deprecation")
public class GifMovieView extends View
{
	/** 没有时长信息的GIF按此时长（毫秒）播放 */
	private static final int	DEFAULT_MOVIE_DURATION	= 1000;

	private Movie				mMovie;
	private long				mMovieStart				= 0;

	public GifMovieView(Context context)
	{
		super(context);
		init();
	}

	public GifMovieView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Movie draws only on a software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** 播放raw资源中的GIF */
	public void setMovieResource(int rawResId)
	{
		InputStream in = getResources().openRawResource(rawResId);
		try
		{
			mMovie = Movie.decodeStream(in);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Throwable e)
			{
			}
		}
		// Zero marks "not started", so the next onDraw takes its own time as frame 0 and the new
		// GIF begins at its start.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mMovie != null)
		{
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0)
		{
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0)
		{
			mMovieStart = now;
		}
		int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_MOVIE_DURATION;
		// Elapsed time modulo the duration loops the animation; 2500 ms into a 1000 ms GIF shows
		// the frame at 500 ms.
		mMovie.setTime((int) ((now - mMovieStart) % duration));

		// Scaled to fit the view, centred.
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();

		if (getVisibility() == View.VISIBLE)
		{
			// Invalidating from onDraw schedules the next frame. Once the view is not VISIBLE the
			// loop stops until something else redraws it.
			postInvalidateOnAnimation();
		}
	}
}
