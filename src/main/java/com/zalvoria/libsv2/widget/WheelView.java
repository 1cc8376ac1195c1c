/*
 * A ScrollView holding one vertical LinearLayout of fixed-height TextViews, with mOffset blank
 * rows padding each end. The selected index is scrollY divided by the item height and rounded.
 * onScrollChanged therefore keeps mSelectedIndex, the text colours and the listener in step with
 * whatever scrolls the view: touch, setSeletion or the settle after the finger lifts. setOffset
 * only takes effect at the next setItems, which builds the rows and sizes the view.
 */
package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: the item in the middle row is the selected one, with offset rows
 * shown above and below it. Scrolling stops on a whole item.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int	COLOR_SELECTED	= Color.parseColor("#0288ce");
	private static final int	COLOR_NORMAL	= Color.parseColor("#bbbbbb");

	private LinearLayout		mContainer;
	private List<String>		mItems			= new ArrayList<String>();
	/**
	 * One row above and one below, so three rows show by default.
	 */
	private int					mOffset			= 1;
	private int					mItemHeight		= DeviceUtil.dip2px(40);
	private int					mSelectedIndex	= 0;
	private OnWheelViewListener	mListener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer);
	}

	/**
	 * Number of rows shown above and below the selected one.
	 */
	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setItems(List<String> items) {
		// Copies the caller's list, so later changes to it do not shift the rows.
		mItems = new ArrayList<String>(items);
		mContainer.removeAllViews();
		// Blank rows let the first and last items reach the middle row.
		for (int i = 0; i < mOffset; i++) {
			mContainer.addView(createItemView(""));
		}
		for (String item : mItems) {
			mContainer.addView(createItemView(item));
		}
		for (int i = 0; i < mOffset; i++) {
			mContainer.addView(createItemView(""));
		}
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			// Height fits exactly the visible rows: with offset 1 and 40 dp rows it is 3 × 40 =
			// 120 dp. It is set only when the view already has layout params.
			params.height = mItemHeight * (mOffset * 2 + 1);
			setLayoutParams(params);
		}
		mSelectedIndex = 0;
		// With mOffset blank rows above, scroll position 0 puts the first item in the middle row.
		scrollTo(0, 0);
		refreshItemColors();
	}

	private TextView createItemView(String text) {
		TextView view = new TextView(getContext());
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setText(text);
		return view;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	/**
	 * Selects an item and scrolls it into the middle row.
	 */
	public void setSeletion(int position) {
		// Clamps into the item range; an empty list gives max(0, min(position, -1)) = 0.
		final int index = Math.max(0, Math.min(position, mItems.size() - 1));
		// Posted, so the scroll happens after pending layout, when the content height is known and
		// the ScrollView will not clamp the position.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, index * mItemHeight);
			}
		});
	}

	public int getSeletedIndex() {
		return mSelectedIndex;
	}

	public String getSeletedItem() {
		return (mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) ? mItems.get(mSelectedIndex) : "";
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With 120 px rows, t = 170 gives 1.42, which rounds to 1, and t = 190 gives 1.58, which
		// rounds to 2.
		int index = Math.round((float) t / mItemHeight);
		index = Math.max(0, Math.min(index, mItems.size() - 1));
		if (index != mSelectedIndex) {
			mSelectedIndex = index;
			refreshItemColors();
			// The listener fires only when the index changes and there is an item to report.
			if (mListener != null && mItems.size() > 0) {
				mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Settles on the nearest whole item once the finger lifts.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Uses mSelectedIndex as it stands 100 ms after the lift, so the view settles
					// on that item's exact position.
					smoothScrollTo(0, mSelectedIndex * mItemHeight);
				}
			}, 100);
		}
		return handled;
	}

	private void refreshItemColors() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			TextView view = (TextView) mContainer.getChildAt(i);
			// Children are offset by the blank rows, so with offset 1 the selected item 0 is child
			// 1.
			view.setTextColor(i == mSelectedIndex + mOffset ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
