/*
 * A four-button tab bar that inflates its own layout, keeps at most one button selected and
 * reports clicks to an optional listener. Every constructor calls initView, which routes each
 * button's clicks to this view's onClick and selects the home button. A click first moves the
 * selection through setTabButtonState, then passes the clicked view's id to the listener. A
 * separate popup text starts hidden and is toggled by setMessagePop.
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

public class GardenHomeTabView extends LinearLayout implements View.OnClickListener
{
	private LayoutInflater mInflater;
	private View mLayout;
	private Button mBtnIndexHome;
	private Button mBtnActivities;
	private Button mBtnMessage;
	private Button mBtnLog;
	private TextView mPopMessage;
	private onHomeTabClickListener mOnHomeTabClickListener = null;
	
	public GardenHomeTabView(Context context) 
	{
		super(context);
		initView(context);
	}

	public GardenHomeTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	
	public GardenHomeTabView(Context context,AttributeSet attrs,int defStyleRes)
	{
		super(context, attrs, defStyleRes);
		
		initView(context);
	}

	private void initView(Context context)
	{
		mInflater = LayoutInflater.from(context);
		// With attachToRoot true the layout's children are added to this view and the view
		// returned is this view, so the lookups below search those children.
		mLayout = mInflater.inflate(R.layout.garden_home_tabview, this, true);
		mBtnIndexHome = (Button) mLayout.findViewById(R.id.garden_home_tabhost_indexhome);
		mBtnIndexHome.setOnClickListener(this);
		mBtnActivities = (Button) mLayout.findViewById(R.id.garden_home_tabhost_activities);
		mBtnActivities.setOnClickListener(this);
		mBtnMessage = (Button) mLayout.findViewById(R.id.garden_home_tabhost_message);
		mBtnMessage.setOnClickListener(this);
		mBtnLog = (Button) mLayout.findViewById(R.id.garden_home_tabhost_log);
		mBtnLog.setOnClickListener(this);
		mPopMessage = (TextView) mLayout.findViewById(R.id.garden_home_tabhost_message_popup);
		// The popup stays hidden until setMessagePop(true) is called.
		mPopMessage.setVisibility(View.GONE);
		
		// The home tab starts as the selected tab.
		setTabButtonState(mBtnIndexHome.getId());

	}
	
	private void setTabButtonFocus(Button btn,boolean bFocus)
	{
		btn.setSelected(bFocus);
	}
	
	/**
	 * Position 0 is home, 1 activities, 2 message and 3 log; any other value is ignored.
	 */
	public void setButtonText(int positon,String text)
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
	
	public void setMessagePop(boolean bVisibale)
	{
		if (bVisibale)
			mPopMessage.setVisibility(View.VISIBLE);
		else
			mPopMessage.setVisibility(View.GONE);
	}
	
	/**
	 * An id that matches none of the four buttons returns before anything is cleared, so the
	 * current selection stays.
	 */
	public void setTabButtonState(int nViewID)
	{
		Button activeBtn = null;
		if (nViewID == R.id.garden_home_tabhost_indexhome)
			activeBtn = mBtnIndexHome;
		else if (nViewID == R.id.garden_home_tabhost_activities)
			activeBtn = mBtnActivities;
		else if (nViewID == R.id.garden_home_tabhost_message)
			activeBtn = mBtnMessage;
		else if (nViewID == R.id.garden_home_tabhost_log)
			activeBtn = mBtnLog;
		else
			return ;
		
		// All four are cleared before one is set, so only one button ends up selected.
		setTabButtonFocus(mBtnIndexHome, false);
		setTabButtonFocus(mBtnActivities, false);
		setTabButtonFocus(mBtnMessage, false);
		setTabButtonFocus(mBtnLog, false);
		
		setTabButtonFocus(activeBtn, true);
	}
	
	public void setOnHomeTabClickListener(onHomeTabClickListener onHomeTabClick)
	{
		mOnHomeTabClickListener = onHomeTabClick;
	}

	@Override
	public void onClick(View view) 
	{
		int id = view.getId();
		
		// The selection changes before the listener runs, so a listener that calls
		// setTabButtonState with another id overrides this choice.
		setTabButtonState(id);
		
		if (mOnHomeTabClickListener != null)
			mOnHomeTabClickListener.onHomeTabClick(id);
	}
	
	public static interface onHomeTabClickListener
	{
		public void onHomeTabClick(int nViewID);
	}

}
