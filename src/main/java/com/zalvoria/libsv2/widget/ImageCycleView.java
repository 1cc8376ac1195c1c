/*
 * A LinearLayout that shows a list of DataItem banners in a ViewPager that seems endless, with one
 * dot indicator per item and a timer that moves on one page every 3000 ms. setImageResources
 * builds the dots and an adapter whose count is Integer.MAX_VALUE for more than one item, and
 * starts mid-range so swiping works both ways. Page positions map to items by modulo. Drawing each
 * page and handling clicks go to ImageCycleViewListener. Touch, scroll-idle and the public start
 * and pause calls stop and restart the timer, which runs on a Handler made with the view.
 */
package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv2.R;

import java.util.ArrayList;
import java.util.List;

public class ImageCycleView extends LinearLayout {
    
	/**
	 * Set only by the AttributeSet constructor; the adapter inflates pages with it.
	 */
	private Context mContext;  
    // 图片轮播视图  
    private ViewPager mAdvPager = null;  
    private ImageView mBottomBg ;
    private ImageCycleAdapter mAdvAdapter;  
    private ImageView mImageView = null;  
    /**
     * Dot views, one per banner; null until setImageResources, and the timer and onPageSelected
     * rely on it.
     */
    private ImageView[] mImageViews = null;  
    // 图片滚动当前图片下标  
    private int mImageIndex = 0;  
  
    /**
     * 触摸图片回调接口 ImageCycleViewListener
     */
    public interface ImageCycleViewListener {
        /**
         * 触摸图片回调
         * @param position  图片下标
         * @param imageView      图片控件
         * @param bannerModel    图片模型
         */
        public void onImageClick(int position, View imageView, DataItem bannerModel);
        public void displayImage(DataItem bannerModel, Object holder);
    }
    
    /**
     * 点的容器View样式  设置 接口   PointViewSytleSetListener
     * */
    public interface PointViewSytleSetListener{
    	
        public void initPointStyle(View view);
        
    }
    
    private Handler mHandler = new Handler();
    
	/**
	 * Every stop sets this true and nothing here sets it false, so the runnable's own re-post is
	 * skipped once a start has run; the next tick comes from onPageScrollStateChanged when the
	 * pager settles.
	 */
	private boolean isStop;
    private Runnable mImageTimerTask = new Runnable() {  
        @Override  
        public void run() {  
            if (mImageViews != null && mAdvAdapter != null) {  
            	// Advances one page; with a start near imageCount*10000 the Integer.MAX_VALUE
            	// count is far from reached.
            	mAdvPager.setCurrentItem(mAdvPager.getCurrentItem() + 1);  
                if (!isStop)
                	mHandler.postDelayed(mImageTimerTask, 3000);  
            }  
        }  
    };  
      
    /**
     * Does not inflate the layout, so the pager, dot group and background stay null and
     * setImageResources cannot be used on a view built this way.
     */
    public ImageCycleView(Context context) {  
        super(context);  
    }  
      
    public ImageCycleView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        mContext = context;  
        LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);  
        mAdvPager = (ViewPager) findViewById(R.id.adv_pager);  
        mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());  
        // Any action but ACTION_UP stops the timer, so holding or dragging pauses auto-scroll;
        // returning false lets the pager still handle the swipe.
        mAdvPager.setOnTouchListener(new OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                switch (event.getAction()) {  
                case MotionEvent.ACTION_UP:
                    startImageTimerTask();
                    break;  
                default:  
                	stopImageTimerTask();
                    break;  
                }  
                return false;  
            }  
        });  
          
        mPointGroup = (LinearLayout) findViewById(R.id.viewGroup);  
        mBottomBg = (ImageView) findViewById(R.id.bottom_bg);
    }  
    
    /** 
     * 装填图片数据
     * @param mBanner 
     * @param imageCycleViewListener
     */  
    public void setImageResources(List<DataItem> mBanner, ImageCycleViewListener imageCycleViewListener, PointViewSytleSetListener setPointGroupStyle){
        // 清除所有子视图  
        mPointGroup.removeAllViews();  
        // 图片广告数量  
        final int imageCount = mBanner.size();  
        // One dot per banner; an empty list gives a zero-length array, which keeps the timer from
        // starting.
        mImageViews = new ImageView[imageCount];  
        for (int i = 0; i < imageCount; i++) {  
            mImageView = new ImageView(mContext);  
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Side margins are converted from dp, while the bottom margin of 6 is in raw pixels.
            params.setMargins(DeviceUtil.dip2px(6), 0, DeviceUtil.dip2px(6), 6);
            mImageView.setLayoutParams(params);
            mImageViews[i] = mImageView;  
            // The first dot is selected because the start page below maps to item 0.
            if (i == 0) {  
                mImageViews[i].setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.common_carousel_dot_chosen));  
            } else {  
                mImageViews[i].setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.common_carousel_dot_default));  
            }  
            mPointGroup.addView(mImageViews[i]);    
        }  
        mImageIndex = 0;
        mAdvAdapter = new ImageCycleAdapter(mContext, mBanner, imageCycleViewListener);  
        mAdvPager.setAdapter(mAdvAdapter);  
        // With 4 items the pager starts at page 40000, and 40000 % 4 = 0 shows the first item with
        // 40000 pages to swipe back through; with one item the count is 1 and ViewPager clamps the
        // page to 0.
        mAdvPager.setCurrentItem(imageCount*10000);  
        
        // The style callback is only called with more than one item, so a one-item list keeps the
        // dots hidden, starts no timer and never touches setPointGroupStyle.
        if(mBanner.size()>1){
	        startImageTimerTask();  
	        setPointGroupStyle.initPointStyle(mPointGroup);
	        mPointGroup.setVisibility(View.VISIBLE);
        }else{
        	mPointGroup.setVisibility(View.GONE);
        }
    }
    
    
    public void startImageCycle() {  
    	startImageTimerTask();
    }  
      
    /** 
     * 暂停图片轮播 
     */  
    public void pushImageCycle() {  
    	stopImageTimerTask();
    	
    }  
      
    /** 
     * 开始轮播
     */  
    private void startImageTimerTask() {  
    	// Removing any pending run first keeps at most one tick queued, so repeated starts do not
    	// speed up the cycle.
    	stopImageTimerTask();
        // 图片滚动  
    	if(mImageViews != null && mImageViews.length > 1)
    		mHandler.postDelayed(mImageTimerTask, 3000);  
    }  
    
      
    /**
     * Dot container, filled and shown or hidden by setImageResources.
     */
    private LinearLayout mPointGroup;    /*指示点容器  */
  
    /** 
     * 停止轮播 
     */  
    private void stopImageTimerTask() {  
    	isStop = true;    
    	mHandler.removeCallbacks(mImageTimerTask);
    }  
    
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
  
            switch (state) {  
            // Values match ViewPager's dragging (1) and idle (0) states; idle restarts the timer,
            // and that is what schedules each following auto-advance.
            case 1:// 手势滑动  
                break;  
            case 0:// 界面切换  
                // 开始图片滚动  
                startImageTimerTask();  
                break;  
            }  
        }  
  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
  
        }  
  
        @Override  
        public void onPageSelected(int index) {  
        	// Maps the virtual page to an item: with 3 items, page 30001 gives 30001 % 3 = 1, so
        	// the second dot is selected and the rest reset.
        	int realIndex = index % mImageViews.length;
            mImageIndex = realIndex; 
                      
            mImageViews[realIndex].setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.common_carousel_dot_chosen));  
            for (int i = 0; i < mImageViews.length; i++) {  
                if (realIndex != i) {  
                    mImageViews[i].setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.common_carousel_dot_default));  
                }  
            }  
        }  
          
    }  
  
    /** 
     * 轮播图片适配器 
     */  
    private class ImageCycleAdapter extends PagerAdapter {  
  
        /** 图片视图缓存列表  */
        private ArrayList<ImageView> mImageViewCacheList;  
        /**
         * Filled in parallel with mImageViewCacheList in destroyItem and drained in pairs in
         * instantiateItem.
         */
        private ArrayList<TextView> mTextViewCacheList;
        
        List<DataItem> mBanner;
        
        private ImageCycleViewListener mImageCycleViewListener;  
          
        private Context mContext;  
  
        public ImageCycleAdapter(Context context, List<DataItem> mBanner, ImageCycleViewListener imageCycleViewListener) {
            mContext = context;  
            this.mBanner = mBanner;
            mImageCycleViewListener = imageCycleViewListener;  
            mImageViewCacheList = new ArrayList<ImageView>();  
            mTextViewCacheList = new ArrayList<TextView>();  
        }  
        @Override  
        public int getCount() {  
            // More than one item gives a practically endless count; zero or one item gives the
            // real size, so no wrap-around.
            return mBanner.size()>1?Integer.MAX_VALUE:mBanner.size();  
        }  
          
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return view == object;  
        }  
  
        @Override    
        public void destroyItem(ViewGroup container, int position, Object object) {   
            // Detaches the whole page, then keeps its inner image and text views in the caches.
            container.removeView((View) object);
            ImageView view = (ImageView) ((RelativeLayout) object).findViewById(R.id.imageview);
            mAdvPager.removeView(view);  
            mImageViewCacheList.add(view);  
            
            TextView text = (TextView) ((RelativeLayout) object).findViewById(R.id.text); 
            mAdvPager.removeView(text);  
            mTextViewCacheList.add(text);  
        }  
  
        @Override 
        public Object instantiateItem(ViewGroup container, int position) {  
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View layout = inflater.inflate(R.layout.top_cycle_view, null);
            
            ImageView imageView = (ImageView)layout.findViewById(R.id.imageview);
            TextView textView = (TextView)layout.findViewById(R.id.text);
            
            // 设置图片点击监听  
            imageView.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                    // Reports the currently selected item from mImageIndex, set by onPageSelected,
                    // not this page's own position.
                    mImageCycleViewListener.onImageClick(mImageIndex, v , mBanner.get(mImageIndex));  
                }  
            });  
              
            if (!mImageViewCacheList.isEmpty()) {  
            	imageView = mImageViewCacheList.remove(0);
            	textView = mTextViewCacheList.remove(0);
            }  
              
            container.addView(layout);
            // The guard avoids modulo by zero; the item is picked by position % size and the whole
            // inflated page is passed as the holder.
            if(mBanner.size()>0){
            	mImageCycleViewListener.displayImage(mBanner.get(position % mBanner.size()) , layout);
            } 
            return layout;
        }  
    }

	/**
	 * Takes a boxed Boolean, so passing null throws on unboxing.
	 */
	public void  setmBottomBgVisibility(Boolean isBooleanVisibility){
		if(isBooleanVisibility){
			mBottomBg.setVisibility(View.VISIBLE);
		}else {
			mBottomBg.setVisibility(View.GONE);
		}
	}
	
}
