/*
 * Draws 27 index letters (A to Z, then "#") in equal slices of the padded height and maps the
 * finger's y position to one of those slices. Each time the touched slice changes, it shows that
 * letter in the popup and jumps the attached list to the letter's section row. mTouchedIndex is
 * the state that touch handling and drawing share: it picks the highlighted letter and goes back
 * to -1 on release. The list and the popup are both optional; with neither set, the bar only
 * highlights.
 */
package com.zalvoria.libsv1.list.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.device.DeviceUtil;

/**
 * Letter index beside a PinYinDataListView: touching or sliding over a letter shows it in the
 * popup and scrolls the list to that letter's section.
 */
public class PinYinSideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PinYinDataListView mListView;
	private PinYinPopupWindow mPopupWindow;
	/**
	 * Index into LETTERS under the finger, or -1 when nothing is touched; onTouchEvent writes it
	 * and onDraw colors and bolds that letter.
	 */
	private int mTouchedIndex = -1;

	public PinYinSideBar(Context context) {
		super(context);
	}

	public PinYinSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinYinSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(PinYinDataListView listView) {
		mListView = listView;
	}

	public void setPopupWindow(PinYinPopupWindow popupWindow) {
		mPopupWindow = popupWindow;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal share of the height inside the padding; for example, 540 px of
		// padded height gives 20 px per letter.
		float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
		// Text takes 80% of a slice but stays at most 12 dp, so a tall bar does not draw oversized
		// letters.
		mPaint.setTextSize(Math.min(cellHeight * 0.8f, DeviceUtil.dip2px(12)));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mTouchedIndex ? Color.rgb(0x33, 0x99, 0xFF) : Color.rgb(0x66, 0x66, 0x66));
			mPaint.setFakeBoldText(i == mTouchedIndex);
			// drawText takes a baseline, so half of descent plus ascent is subtracted to center
			// the glyph on the slice middle.
			float y = getPaddingTop() + cellHeight * i + cellHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Release or cancel only clears the highlight and background; the list stays where the
		// last touched letter put it.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouchedIndex = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A bar not yet laid out has no height, and the division below needs a positive one.
		if (height <= 0) {
			return true;
		}
		// Uses the same slices as onDraw: with 540 px and 27 letters, y = 110 below the top
		// padding gives 110 * 27 / 540 = 5, which is "F". Clamping keeps drags above or below the
		// bar on "A" or "#".
		int index = (int) ((event.getY() - getPaddingTop()) * LETTERS.length / height);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (action == MotionEvent.ACTION_DOWN) {
			setBackgroundResource(R.drawable.base_list_pinyin_slide_bar);
		}
		// Only a change of slice calls onLetterTouched, so sliding within one letter does not
		// repeat the popup and the jump.
		if (index != mTouchedIndex) {
			mTouchedIndex = index;
			onLetterTouched(LETTERS[index]);
			invalidate();
		}
		return true;
	}

	private void onLetterTouched(String letter) {
		if (mPopupWindow != null) {
			mPopupWindow.showPopUpText(letter);
		}
		if (mListView != null) {
			int position = mListView.getSectionPosition(letter);
			if (position >= 0) {
				// getSectionPosition counts data rows only, so header views are added back to get
				// a ListView position; a letter with no section (-1) leaves the list alone.
				mListView.setSelection(position + mListView.getHeaderViewsCount());
			}
		}
	}
}
