/*
 * Decodes image files, byte arrays and resources into bitmaps that fit a given box, and encodes
 * bitmaps as JPEG. File and byte decoding use two passes: a bounds-only pass reads the size,
 * sampleSize picks a power-of-two subsampling, and after the real decode scaleToFit brings the
 * image to the exact box. Every step that makes a new bitmap goes through replace, which recycles
 * the bitmap it supersedes, so only the latest one stays alive. Most methods print failures
 * through AppUtil and return null instead of throwing.
 */
package com.zalvoria.libsv1.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具：按尺寸解码、压缩为JPEG、读取图片尺寸
 */
public class BitmapUtil
{
	private static final int	DEFAULT_JPEG_QUALITY	= 90;

	/** 图片尺寸（像素） */
	public static class ImageSize
	{
		public int	width;
		public int	height;

		public ImageSize()
		{
		}
	}

	/**
	 * 读取图片文件并压缩为JPEG：按EXIF方向旋转，缩小到maxHeight×maxWidth以内（-1不限），
	 * 数据超过maxBytes（-1不限）时降低质量或继续缩小；jpegQuality为-1时使用默认质量。失败返回null
	 */
	public static byte[] getBitmapBytesForPath(String path, int maxHeight, int maxWidth, int maxBytes, int jpegQuality)
	{
		Bitmap bitmap = null;
		try
		{
			// The public signature takes height before width; decodeFile takes width first, and
			// the arguments here follow that order.
			bitmap = decodeFile(path, maxWidth, maxHeight);
			if (bitmap == null)
			{
				return null;
			}
			// Rotating before fitting applies the box to the upright picture: a 4000×3000 photo
			// tagged 90° becomes 3000×4000 first.
			bitmap = rotateByExif(path, bitmap);
			bitmap = scaleToFit(bitmap, maxWidth, maxHeight);

			// Any quality outside 1..100, including -1, becomes 90.
			int quality = (jpegQuality > 0 && jpegQuality <= 100) ? jpegQuality : DEFAULT_JPEG_QUALITY;
			byte[] data = compress(bitmap, quality);
			// Starting from 90, the loop tries 80, 70, 60 and 50, then keeps quality 50 and
			// shrinks both sides to 4/5 each round until the data fits. A starting quality of 50
			// or less goes straight to shrinking.
			while (maxBytes > 0 && data.length > maxBytes)
			{
				if (quality > 50)
				{
					quality -= 10;
				}
				else
				{
					// Lowering the quality further spoils the picture, so the size goes down instead.
					int w = bitmap.getWidth() * 4 / 5;
					int h = bitmap.getHeight() * 4 / 5;
					if (w < 1 || h < 1)
					{
						// Shrinking has reached zero pixels without meeting maxBytes; the finally
						// block still recycles the current bitmap.
						return null;
					}
					bitmap = replace(bitmap, Bitmap.createScaledBitmap(bitmap, w, h, true));
				}
				data = compress(bitmap, quality);
			}
			return data;
		}
		catch (Throwable e)
		{
			AppUtil.print(e);
			return null;
		}
		finally
		{
			// Also runs on success, because only the bytes leave this method; earlier bitmaps were
			// already recycled by replace.
			if (bitmap != null)
			{
				bitmap.recycle();
			}
		}
	}

	/** 解码图片数据，缩小到width×height以内（-1不限）。失败返回null */
	public static Bitmap getBitmapForBytes(byte[] data, int width, int height)
	{
		if (data == null || data.length == 0)
		{
			return null;
		}
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// The first pass filled outWidth and outHeight, which are used here to choose the
			// subsampling for the real decode.
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			return bitmap == null ? null : scaleToFit(bitmap, width, height);
		}
		catch (Throwable e)
		{
			AppUtil.print(e);
			return null;
		}
	}

	/** 解码图片文件。失败返回null */
	public static Bitmap getBitmapForPath(String path)
	{
		try
		{
			return decodeFile(path, -1, -1);
		}
		catch (Throwable e)
		{
			AppUtil.print(e);
			return null;
		}
	}

	/** 资源图片（位图或XML图形）。失败返回null */
	public static Bitmap getBitmapForResourceID(int resId)
	{
		try
		{
			// decodeResource returns null for drawables that are not bitmap files, such as XML
			// shapes.
			Bitmap bitmap = BitmapFactory.decodeResource(AppMain.getApp().getResources(), resId);
			if (bitmap == null)
			{
				// Not a bitmap file: draw the drawable (a shape, for example) at its own size.
				Drawable drawable = AppMain.getApp().getResources().getDrawable(resId);
				// Shapes without an intrinsic size report -1, so each side is raised to at least 1
				// pixel.
				int w = Math.max(drawable.getIntrinsicWidth(), 1);
				int h = Math.max(drawable.getIntrinsicHeight(), 1);
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, w, h);
				drawable.draw(canvas);
			}
			return bitmap;
		}
		catch (Throwable e)
		{
			AppUtil.print(e);
			return null;
		}
	}

	/** 资源图片，缩小到width×height以内 */
	public static Bitmap getBitmapForResourceID(int resId, int width, int height)
	{
		Bitmap bitmap = getBitmapForResourceID(resId);
		return bitmap == null ? null : scaleToFit(bitmap, width, height);
	}

	/** 只读取图片尺寸，失败返回null */
	public static ImageSize getImageSize(String path)
	{
		if (path == null)
		{
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Unlike the Uri overload, this one has no try block.
		BitmapFactory.decodeFile(path, options);
		return toImageSize(options);
	}

	/** 只读取图片尺寸（file或content地址），失败返回null */
	public static ImageSize getImageSize(Uri uri)
	{
		if (uri == null)
		{
			return null;
		}
		InputStream in = null;
		try
		{
			in = AppMain.getApp().getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			return toImageSize(options);
		}
		catch (Throwable e)
		{
			AppUtil.print(e);
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Throwable e)
				{
				}
			}
		}
	}

	private static ImageSize toImageSize(BitmapFactory.Options options)
	{
		// The bounds pass leaves these non-positive when the data cannot be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			return null;
		}
		ImageSize size = new ImageSize();
		size.width = options.outWidth;
		size.height = options.outHeight;
		return size;
	}

	private static Bitmap decodeFile(String path, int maxWidth, int maxHeight)
	{
		if (path == null)
		{
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 最大的2的幂，解码后仍不小于目标尺寸（目标不限时为1） */
	private static int sampleSize(int width, int height, int maxWidth, int maxHeight)
	{
		int sample = 1;
		if (width > 0 && height > 0)
		{
			// Doubles while halving again keeps every limited side at or above its target. For
			// example, 4000×3000 with a 1000×1000 box: 2 passes (2000, 1500), 4 fails (750 <
			// 1000), so the decode gives 2000×1500 and scaleToFit then makes 1000×750. The last
			// condition stops the loop when neither side is limited.
			while ((maxWidth <= 0 || width / (sample * 2) >= maxWidth) && (maxHeight <= 0 || height / (sample * 2) >= maxHeight)
					&& (maxWidth > 0 || maxHeight > 0))
			{
				sample *= 2;
			}
		}
		return sample;
	}

	/** 等比缩小到maxWidth×maxHeight以内（小于等于0不限），不放大 */
	private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight)
	{
		float scale = 1.0f;
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth)
		{
			// The smaller of the two ratios wins, so both sides fit and the aspect ratio is kept.
			scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
		}
		if (maxHeight > 0 && bitmap.getHeight() > maxHeight)
		{
			scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
		}
		if (scale >= 1.0f)
		{
			return bitmap;
		}
		// Rounding can reach 0 for very thin images, so each side is kept at least 1 pixel.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return replace(bitmap, Bitmap.createScaledBitmap(bitmap, w, h, true));
	}

	/** 按照片的EXIF方向信息旋转 */
	private static Bitmap rotateByExif(String path, Bitmap bitmap)
	{
		int degrees = 0;
		try
		{
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			{
				degrees = 90;
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			{
				degrees = 180;
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			{
				degrees = 270;
			}
		}
		catch (Throwable e)
		{
			AppUtil.print(e);
		}
		if (degrees == 0)
		{
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return replace(bitmap, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	/** 用新图片代替旧图片，并释放旧图片 */
	private static Bitmap replace(Bitmap oldBitmap, Bitmap newBitmap)
	{
		// The createBitmap family can return the source itself when nothing changes, and that one
		// must not be recycled.
		if (newBitmap != oldBitmap)
		{
			oldBitmap.recycle();
		}
		return newBitmap;
	}

	private static byte[] compress(Bitmap bitmap, int quality)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
