// Stand-in for the support library's SwipeRefreshLayout (not served here): a small working
// replacement. It hosts one child (the list) full size; a downward pull past a threshold, made
// while the child is scrolled to its top, shows the refresh mark and calls
// OnRefreshListener.onRefresh. The mark is a dot that cycles through the colour scheme.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays out only its first child and reads only the first pointer's y, where the support library
 * follows the active pointer across ACTION_POINTER_DOWN and ACTION_POINTER_UP, so a second finger
 * here can jump the pull distance.
 */
public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_THRESHOLD_DP = 64;
	private static final int MARK_RADIUS_DP = 8;
	private static final long COLOUR_STEP_MS = 150;

	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private int[] mColors = { Color.DKGRAY };
	private int mColorIndex;

	private final int mTouchSlop;
	private final float mThreshold;
	private final float mMarkRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float mDownY;
	private float mPull;
	private boolean mBeingDragged;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		mThreshold = PULL_THRESHOLD_DP * density;
		mMarkRadius = MARK_RADIUS_DP * density;
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * The state changes at once and only a redraw follows, unlike the support library, which
	 * animates its spinner in and out when refreshing turns on or off.
	 */
	public void setRefreshing(boolean refreshing) {
		if (mRefreshing != refreshing) {
			mRefreshing = refreshing;
			mColorIndex = 0;
			invalidate();
		}
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setColorSchemeResources(int... colorResIds) {
		if (colorResIds == null || colorResIds.length == 0) {
			return;
		}
		int[] colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colors[i] = getResources().getColor(colorResIds[i], getContext().getTheme());
		}
		mColors = colors;
		mColorIndex = 0;
		invalidate();
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private boolean canChildScrollUp() {
		View target = getTarget();
		return target != null && target.canScrollVertically(-1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		View target = getTarget();
		if (target != null) {
			int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
			int h = Math.max(0, height - getPaddingTop() - getPaddingBottom());
			target.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View target = getTarget();
		if (target != null) {
			int left = getPaddingLeft();
			int top = getPaddingTop();
			target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
		}
	}

	private boolean canStartPull() {
		return isEnabled() && !mRefreshing && !canChildScrollUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = 0;
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && canStartPull() && ev.getY() - mDownY > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = 0;
			mBeingDragged = false;
			return isEnabled();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && canStartPull() && ev.getY() - mDownY > mTouchSlop) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				mPull = Math.max(0, ev.getY() - mDownY);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				boolean pulledFarEnough = ev.getY() - mDownY > mThreshold;
				mPull = 0;
				invalidate();
				if (pulledFarEnough && canStartPull()) {
					setRefreshing(true);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			mPull = 0;
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// A list that asks to keep its touches would stop the pull; the pull starts only at the
		// list's top anyway, so the request is ignored.
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mRefreshing && !mBeingDragged) {
			return;
		}
		float y = mRefreshing ? mThreshold / 2 : Math.min(mPull, mThreshold) / 2;
		mPaint.setColor(mColors[mColorIndex % mColors.length]);
		canvas.drawCircle(getWidth() / 2f, getPaddingTop() + mMarkRadius + y, mMarkRadius, mPaint);
		if (mRefreshing) {
			mColorIndex = (mColorIndex + 1) % mColors.length;
			postInvalidateDelayed(COLOUR_STEP_MS);
		}
	}
}
