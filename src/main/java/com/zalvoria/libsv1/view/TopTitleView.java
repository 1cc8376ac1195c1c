/*
 * A reusable title bar that inflates a fixed layout into itself and exposes its back button, right
 * image button, right text button, main title and subtitle. Setters show a control as they fill
 * it. Setting either right control also anchors the title background to the left of that control,
 * through one LayoutParams object read at inflation. Click handling is not passed in: the enabling
 * methods attach the Context given at construction as the listener when it implements
 * View.OnClickListener, and otherwise only log. Every constructor runs initView, so all fields are
 * set before any public method can be called.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.misc.ViewUtil;

public class TopTitleView extends RelativeLayout {
	
	private RelativeLayout mTopView;
	private ImageButton mBtnBack;
	private ImageButton mImageBtnRight;
	private Button mBtnRight;
	private TextView mMainTextView;
	private TextView mSubTextView;
	/**
	 * Used for string resource lookups and checked for View.OnClickListener when click handling is
	 * enabled.
	 */
	private Context mContext;
	private LinearLayout mMainTitleBgLayout;
	/**
	 * The title background's own LayoutParams, read once in initView; later rules are added to
	 * this same object and then reassigned to the view.
	 */
	private RelativeLayout.LayoutParams mParams;
	
	public TopTitleView(Context context) {
		super(context);
		this.mContext = context;
		initView(context);
	}

	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}

	public TopTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children just inflated into this bar.
        View rootView = inflater.inflate(R.layout.base_top_title, this, true);
        mTopView = (RelativeLayout)rootView.findViewById(R.id.base_top_title_view);
        mBtnBack = (ImageButton)rootView.findViewById(R.id.base_top_back_button);
        mImageBtnRight = (ImageButton)rootView.findViewById(R.id.base_top_right_imagebutton);
        mBtnRight = (Button)rootView.findViewById(R.id.base_top_right_button);
        mMainTextView = (TextView)rootView.findViewById(R.id.base_top_title_main_title);
        mSubTextView = (TextView)rootView.findViewById(R.id.base_top_title_small_title);
        mMainTitleBgLayout = (LinearLayout)rootView.findViewById(R.id.base_top_title_bg_layout);
        // The cast holds only while the background layout's parent in the inflated layout is a
        // RelativeLayout, which is also where LEFT_OF rules take effect.
        mParams = (RelativeLayout.LayoutParams) mMainTitleBgLayout.getLayoutParams();
	}
		
	public void setTopViewFocus(){
		mTopView.setFocusable(true);
		mTopView.setFocusableInTouchMode(true);
	}

	public ImageButton getGoBackButton(){
		return mBtnBack;
	}

	public ImageButton getRightImageButton(){
		return mImageBtnRight;
	}

	public Button getRightButton(){
		return mBtnRight;
	}

	public TextView getAppTitle(){
		return mMainTextView;
	}

	public TextView getCountTitle(){
		return mSubTextView;
	}
	
	public void hideGoBackButton(){
		mBtnBack.setVisibility(View.GONE);
	}

	public void showGoBackButton(){
		mBtnBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Setting an icon also shows the back button, even after hideGoBackButton was called.
	 */
	public void setGoBackImageResource(int resourseID){
		mBtnBack.setImageResource(resourseID);
		mBtnBack.setVisibility(View.VISIBLE);
	}
	
	public void setGoBackImageDrawable(Drawable drawable){
		mBtnBack.setImageDrawable(drawable);
		mBtnBack.setVisibility(View.VISIBLE);
	}
	
	public void setRightImageResource(int resourseID){
		mImageBtnRight.setImageResource(resourseID);
		mImageBtnRight.setVisibility(View.VISIBLE);
		// addRule with LEFT_OF replaces any earlier anchor on these same params, so the title
		// background ends up left of whichever right control was set last; reassigning the params
		// makes the layout apply the change.
		mParams.addRule(LEFT_OF, R.id.base_top_right_imagebutton);
		mMainTitleBgLayout.setLayoutParams(mParams);
	}
	
	public void setRightImageDrawable(Drawable drawable){
		mImageBtnRight.setImageDrawable(drawable);
		mImageBtnRight.setVisibility(View.VISIBLE);
		mParams.addRule(LEFT_OF, R.id.base_top_right_imagebutton);
		mMainTitleBgLayout.setLayoutParams(mParams);
	}
    
    /**
     * True attaches the construction Context as the listener only if it implements
     * View.OnClickListener, otherwise it logs the current activity path; false removes the
     * listener.
     */
    public void setRightImageButtonClick(boolean isClick){
    	if(isClick){
        	if(mContext instanceof OnClickListener){
            		mImageBtnRight.setOnClickListener((OnClickListener) mContext);
        	}else{
        		AppUtil.print(AppActivities.getActivityPath()+": Activity 缺失点击事件");
        	}
    	}else{
    		mImageBtnRight.setOnClickListener(null);
    	}
    }
    
    public void setRightImageButtonVisible(boolean isVisible){
    	if(isVisible){
    		mImageBtnRight.setVisibility(View.VISIBLE);
    	}else{
    		mImageBtnRight.setVisibility(View.GONE);
    	}
    }

	public void setRightButtonText(String rightButtonTitle){
		mBtnRight.setText(rightButtonTitle);
		mBtnRight.setVisibility(View.VISIBLE);
		// Same anchoring as setRightImageResource but to the text button; hiding the button later
		// does not remove this rule.
		mParams.addRule(LEFT_OF, R.id.base_top_right_button);
		mMainTitleBgLayout.setLayoutParams(mParams);
	}
	
	public void setRightButtonText(int resourseID){
		// getString throws for an id that is not a string resource.
		mBtnRight.setText(mContext.getString(resourseID));
		mBtnRight.setVisibility(View.VISIBLE);
		mParams.addRule(LEFT_OF, R.id.base_top_right_button);
		mMainTitleBgLayout.setLayoutParams(mParams);
	}

	public void setTitle(String appTitle){
		mMainTextView.setText(appTitle);
		mMainTextView.setVisibility(View.VISIBLE);
	}
	
	public void setTitle(int resourseID){
		mMainTextView.setText(mContext.getString(resourseID));
		mMainTextView.setVisibility(View.VISIBLE);
	}

	public void setSubTitle(String countTitleView){
		mSubTextView.setText(countTitleView);
		mSubTextView.setVisibility(View.VISIBLE);
	}
	
	public void setSubTitleViewVisible(boolean isVisible) {
		if (isVisible) {
			mSubTextView.setVisibility(View.VISIBLE);
		} else {
			mSubTextView.setVisibility(View.GONE);
		}
	}
	
	//此处需要在Activity中定义公共接口，再实现其他事件
	public void setRightButtonClick(boolean isClick){
		// Same listener rule as setRightImageButtonClick, applied to the text button.
		if(isClick){
			if(mContext instanceof OnClickListener){
				mBtnRight.setOnClickListener((OnClickListener) mContext);
			}else{
				AppUtil.print(AppActivities.getActivityPath()+": Activity 缺失点击事件");
			}
		}else{
			mBtnRight.setOnClickListener(null);
		}
	}
	
	public void setRightButtonVisible(boolean isVisible){
		if(isVisible){
			mBtnRight.setVisibility(View.VISIBLE);
		}else{
			mBtnRight.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets enabled state, look and listener together: when true, the button is clickable with
	 * alpha 255 and gets the Context listener; when false, it is not clickable, has alpha 100 and
	 * no listener. The alpha is set on the object ViewUtil.width returns for the button.
	 */
	public void setRightImageButtonClickable(boolean isClick){
		mImageBtnRight.setClickable(isClick);
    	if(isClick){
    		ViewUtil.width(mImageBtnRight).setImageAlpha(255);
        	if(mContext instanceof OnClickListener){
        		mImageBtnRight.setOnClickListener((OnClickListener) mContext);
        	}else{
        		AppUtil.print(AppActivities.getActivityPath()+": Activity 缺失点击事件");
        	}
    	}else{
    		ViewUtil.width(mImageBtnRight).setImageAlpha(100);
    		mImageBtnRight.setOnClickListener(null);
    	}
	}
	
}
