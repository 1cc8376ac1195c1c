/*
 * A bottom bar of four tab buttons inflated into this LinearLayout, with at most one button
 * selected at a time. A click on any button selects it and then passes its view id to the
 * registered listener. setButtonText addresses the buttons by position 0 to 3, and setMessagePop
 * toggles a popup badge that starts hidden. The first tab is selected when the view is built.
 */
package com.zalvoria.libsv2.page.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv2.R;

public class GardenHomeTabViewStudent extends LinearLayout implements View.OnClickListener
{
	private LayoutInflater mInflater;
    private View mLayout;
    private Button mBtnIndexHome;
    private Button mBtnActivities;
    private Button mBtnMessage;
    private Button mBtnLog;
    private TextView mPopMessage;
    
    private onHomeTabClickListener mOnHomeTabClickListener = null;
    
	public GardenHomeTabViewStudent(Context context) 
    {
        super(context);
        
        initView(context);
    }
	
	public GardenHomeTabViewStudent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView(context);
	}

	public GardenHomeTabViewStudent(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        
        initView(context);
    }
	
	/**
	 * All three constructors end here, so the bar works the same whether it is created in code or
	 * inflated from XML.
	 */
	private void initView(Context context)
	{
		mInflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate adds the layout under this view and returns this view,
        // so the lookups below search its children.
        mLayout = mInflater.inflate(R.layout.garden_home_tabview_student, this, true);
        
        mBtnIndexHome = (Button) mLayout.findViewById(R.id.garden_home_tabhost_indexhome);
        mBtnIndexHome.setOnClickListener(this);
        
        mBtnActivities = (Button) mLayout.findViewById(R.id.garden_home_tabhost_activities);
        mBtnActivities.setOnClickListener(this);
        
        mBtnMessage = (Button) mLayout.findViewById(R.id.garden_home_tabhost_message);
        mBtnMessage.setOnClickListener(this);
        
        mBtnLog = (Button) mLayout.findViewById(R.id.garden_home_tabhost_log);
        mBtnLog.setOnClickListener(this);
        
        mPopMessage = (TextView) mLayout.findViewById(R.id.garden_home_tabhost_message_popup);
        mPopMessage.setVisibility(View.GONE);
        
        //set the default hilight tab button
        setTabButtonState(mBtnIndexHome.getId());
	}
	
	private void setTabButtonFocus(Button btn, boolean focus)
	{		
		btn.setSelected(focus);
	}
	
	/**
	 * 0 maps to mBtnIndexHome, 1 to mBtnActivities, 2 to mBtnMessage and 3 to mBtnLog; any other
	 * position is silently ignored.
	 */
	public void setButtonText(int positon, String text)
	{
        switch(positon)
        {
        case 0:
            mBtnIndexHome.setText(text);
            break;
        case 1:
            mBtnActivities.setText(text);
            break;
        case 2:
            mBtnMessage.setText(text);
            break;
        case 3:
            mBtnLog.setText(text);
            break;
        }
	}
	
	public void setMessagePop(boolean isVisible)
	{
	    if(isVisible)
	    {
	        mPopMessage.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	        mPopMessage.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * An unknown id returns early and leaves the current selection unchanged. Otherwise all four
	 * buttons are cleared before the chosen one is set, so exactly one stays selected.
	 */
	public void setTabButtonState(int viewID)
	{
	    Button tabBtn = null;
	    if(viewID == R.id.garden_home_tabhost_indexhome)
	    {
	        tabBtn = mBtnIndexHome;
	    }
	    else if(viewID == R.id.garden_home_tabhost_activities)
	    {
	        tabBtn = mBtnActivities;
	    }
	    else if(viewID == R.id.garden_home_tabhost_message)
	    {
	        tabBtn = mBtnMessage;
	    }
	    else if(viewID == R.id.garden_home_tabhost_log)
	    {
	        tabBtn = mBtnLog;
	    }
	    else
	    {
	        return;
	    }
	    
	    setTabButtonFocus(mBtnIndexHome, false);
        setTabButtonFocus(mBtnActivities, false);
        setTabButtonFocus(mBtnMessage, false);
        setTabButtonFocus(mBtnLog, false);        
	    setTabButtonFocus(tabBtn, true);
	}
	
	 /***********************************************************
     *     onHomeTabClickListener
     ***********************************************************/
    public interface onHomeTabClickListener
    {
        /**
         * resId is the clicked button's view id, which is always one of the four tab ids, since
         * only those buttons have this view as their click listener.
         */
        public void onHomeTabClick(int resId);
    }
    
    /**
     * Only one listener is kept: a later call replaces it, and null stops the callbacks.
     */
    public void setOnHomeTabClickListener(onHomeTabClickListener onHomeTabClick)
    {
        mOnHomeTabClickListener = onHomeTabClick;
    }
	 
	@Override
	public void onClick(View view)
	{
	    // The selection is updated before the listener is notified, so the callback sees the new
	    // tab already highlighted.
	    int viewID = view.getId();
		
		//set the current selected tab button's state
	    setTabButtonState(viewID);
		
		if(mOnHomeTabClickListener != null)
		{
		    mOnHomeTabClickListener.onHomeTabClick(viewID);	
		}
	}
}
