/*
 * Loads an image by URL into an ImageView as a one-shot AsyncTask. A constructor stores the view
 * weakly, the progress bar and the URL, and can set a placeholder. doInBackground keys the image
 * by the MD5 of the URL, looks in the cache database first after expiring old entries, and falls
 * back to an HTTP request; downloaded bytes are cached when mIsCache is on. onPostExecute runs on
 * the UI thread: it hides the progress bar and decodes and shows the bitmap if the view still
 * exists. It then drops the view reference and hands the raw bytes, possibly null, to the optional
 * callback.
 */
package com.zalvoria.libsv2.ui.contentshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.digest.Md5;
import com.zalvoria.libsv1.db.DataAppCacheDB;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.net.http.DataHttpConnection;
import com.zalvoria.libsv2.constant.STORE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class GetBitMapUtil extends AsyncTask<String, Integer, byte[]> {
	/**
	 * Weak so a pending task does not keep a closed screen's view in memory; it is nulled after
	 * the result is applied.
	 */
	private WeakReference<ImageView> mImageViewReference;
	private ProgressBar mProgressView = null;
	private String mUrl = "";
	/**
	 * Stays true unless onPostExecute decodes and sets a bitmap, so callers can check it
	 * afterwards to see whether the load produced an image.
	 */
	public boolean mIsBitmapEmpty = true;
	
	public ImageViewFinish mImageFinish = null;
	/**
	 * Defaults to true; when false, downloads are still shown but not written to the cache
	 * database.
	 */
	private boolean mIsCache = true;
	
	/**
	 * 获取网络图片
	 * @param context
	 * @param url 图片路径
	 * @param imageView ImageView
	 * @param progress 加载时显示的进度圈
	 */
    public GetBitMapUtil(Context context, String url, ImageView imageView, ProgressBar progress) {
    	initData(context, url, imageView, progress);
    	
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * 获取网络图片
     * @param context
     * @param url 图片路径
     * @param imageView ImageView
     * @param progress 加载时显示的进度圈
     * @param defaultImage 本地图片id
     */
    public GetBitMapUtil(Context context, String url, ImageView imageView, ProgressBar progress, int defaultImage) {
    	initData(context, url, imageView, progress);
    	
    	if (defaultImage > 0) {
    		// A placeholder resource is shown while loading; an id of zero or less leaves the view
    		// unchanged.
    		mImageViewReference.get().setImageResource(defaultImage);
    	}
    }
    
    /**
     * 获取网络图片，加载前先显示给定的 Bitmap
     * @param context
     * @param url 图片路径
     * @param imageView ImageView
     * @param progress 加载时显示的进度圈
     * @param smallbitmap 需要显示的 Bitmap
     */
    public GetBitMapUtil(Context context, String url, ImageView imageView, ProgressBar progress, Bitmap smallbitmap) {
    	initData(context, url, imageView, progress);
    	
    	if (smallbitmap != null && !smallbitmap.isRecycled()) {
    		// Shows the given bitmap as an interim image unless it is null or already recycled.
    		mImageViewReference.get().setImageBitmap(smallbitmap);
    	}
    }
    
    /**
     * 获取网络图片
     * @param context
     * @param url 图片路径
     * @param imageView ImageView
     * @param progress 加载时显示的进度圈
     * @param downLoadCallback 回调，返回 byte[]
     */
	public GetBitMapUtil(Context context, String url, ImageView imageView, ProgressBar progress, ImageViewFinish downLoadCallback) {
		initData(context, url, imageView, progress);
		
		// Receives the bytes after the view has been updated, including null when loading failed.
		mImageFinish = downLoadCallback;
	}
	
	private void initData(Context context, String url, ImageView imageView, ProgressBar progress) {
		mImageViewReference = new WeakReference<ImageView>(imageView);
		mProgressView = progress;
		mUrl = url;
		
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 是否需要缓存图片
	 * @param mIsCache
	 */
	public void setIsCache(boolean mIsCache) {
		this.mIsCache = mIsCache;
	}

	/**
	 * 设置回调
	 * @param imageFinish
	 */
	public void setImageViewFinish(ImageViewFinish imageFinish) {
		this.mImageFinish = imageFinish;
	}

	/**
	 * 从网络获取图片
	 * @param uri 缓存键
	 * @return byte[] 需要先转换为 Bitmap
	 */
	private byte[] getImageFromHttp(String uri) {
        // The parameter is only the cache key; the request itself always uses mUrl.
        byte[] bitmapBytes = null;
        
        DataHttpConnection conn;
        conn = new DataHttpConnection();
        bitmapBytes = conn.Request(mUrl);
        
        if (bitmapBytes == null) {
        	bitmapBytes = null;
        } else {
        	// Only non-null responses are cached, so a failed request never overwrites an existing
        	// entry.
        	if (mIsCache) {
        		AppCoreInfo.getCacheDB().setBinValue("CACHE_ALL_TRENDS_IMAGE", uri, bitmapBytes);
        	}
        }
        return bitmapBytes;
    }

	/**
	 * 从DB获取图片，缓存保留90天
	 * @param uri 缓存键
	 * @return byte[] 需要先转换为 Bitmap
	 */
    public byte[] getImageFromDB(String uri) {
        byte[] ret = null;
        
        DataAppCacheDB db = AppCoreInfo.getCacheDB();
        String DBType = "CACHE_ALL_TRENDS_IMAGE";
    	int expires = STORE.FANS_IMAGE_SECONDS_IN_THREE_MONTHS;// 缓存时间-3month
        // Entries for this key older than the three-month expiry are cleared first, so a stale
        // image reads back as null and is fetched again.
        db.clearBinDataType(DBType, uri, expires);
        
        ret = db.getBinValue(DBType, uri);
        return ret;
    }
    
    /**
     * Bitmap 转换为 byte[]
     * @param bitmap
     * @return byte[]
     */
    public static byte[] getBitmapByte(Bitmap bitmap){
    	ByteArrayOutputStream out = new ByteArrayOutputStream();   
        try {   
            // Quality 100 keeps the JPEG as close to the bitmap as the format allows; closing a
            // ByteArrayOutputStream does not discard its contents, so toByteArray still works.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);   
            out.flush();   
            out.close();
        } catch (IOException e) {   
            AppUtil.print(e);
        }   
        return out.toByteArray();   
      }    
	
	@Override
	protected byte[] doInBackground(String... params) {
		byte[] bitmapBytes;
		
		// An empty URL touches neither the database nor the network; the result is null, so
		// onPostExecute only hides the progress bar and calls the callback with null.
		if (mUrl.length() < 1) {
			bitmapBytes = null;
		} else {
			// Hashing the URL gives a fixed-length key, so the same URL always maps to the same
			// cache entry.
			String md5 = Md5.md5(mUrl.getBytes());// 根据URL生成缓存键
			
			bitmapBytes = getImageFromDB(md5);
			
			if (bitmapBytes == null) {
				bitmapBytes = getImageFromHttp(md5);
			}
		}
		return bitmapBytes;
	}

	@Override
	protected void onPostExecute(byte[] bitmapBytes) {
		super.onPostExecute(bitmapBytes);
		
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
		}
		
		// The view may have been collected while loading; in that case the bytes are still passed
		// to the callback.
		if (bitmapBytes != null && mImageViewReference.get() != null) {
			Bitmap bitmap = BitmapUtil.getBitmapForBytes(bitmapBytes, -1, -1);
			if (bitmap != null) {
				mImageViewReference.get().setImageBitmap(bitmap);
				mIsBitmapEmpty = false;
			}
		}
		// Released so the finished task no longer refers to the view at all.
		mImageViewReference = null;
		
		if (mImageFinish != null) {
			mImageFinish.onSetImageFinish(bitmapBytes);
		}
	}
	
	
	public interface ImageViewFinish {
		/**
		 * 显示图片结束
		 * @param byteArray 显示图片的byte[]，可转化为Bitmap，可以为null
		 */
		public void onSetImageFinish(byte[] byteArray);
	}
}
