/*
 * Provides a bar with three filter slots: business, category and sort. Tapping a slot's container
 * selects only that slot's arrow, then passes the slot's constant to an optional listener. Callers
 * set each slot's label through setFilterTitle using the same constants. They can clear every
 * arrow with setFilterNoFocus.
 */
package com.zalvoria.app_student.pages.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;

public class CourseSearchResultFilterBar extends LinearLayout implements
		View.OnClickListener {

	/**
	 * These slot indices are shared by the listener callback, setFilterTitle and the focus logic.
	 * setFilterTitle ignores any other value.
	 */
	public static final int BUSINESS = 0;
	public static final int CATEGORY = 1;
	public static final int SORT = 2;
	
	/**
	 * Receives the tapped container view and its slot constant, after the arrow selection has
	 * already been updated.
	 */
	public interface CourseFilterBarItemClickListener {

		public void onItemClick(View view, int levelPos);
	}

	private View mLayout;
	private Context mContext;

	private ImageView mFilterBusinessArrow;

	private ImageView mFilterCategoryArrow;

	private ImageView mFilterSortArrow;

	private TextView mFilterBusinessTitle;
	private TextView mFilterCategoryTitle;
	private TextView mFilterSortTitle;

	private RelativeLayout mFilterBusinessLayout;
	private RelativeLayout mFilterCategoryLayout;
	private RelativeLayout mFilterSortLayout;

	/**
	 * May stay null. Taps then still move the arrow selection but notify nobody.
	 */
	private CourseFilterBarItemClickListener mCourseFilterBarItemClickListener;

	public CourseSearchResultFilterBar(Context context) {
		super(context);
		initView(context);
	}

	public CourseSearchResultFilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CourseSearchResultFilterBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void setCourseFilterBarItemClickListener(
			CourseFilterBarItemClickListener l) {
		mCourseFilterBarItemClickListener = l;
	}

	/**
	 * The layout is inflated with this bar as root and attached, so every child below comes from
	 * that XML. Each RelativeLayout container gets this bar as its click listener, so the whole
	 * slot area reacts to taps.
	 */
	private void initView(Context context) {
		mContext = context;

		mLayout = LayoutInflater.from(context).inflate(
				R.layout.course_top_filter_bar, this, true);
		mFilterBusinessLayout = (RelativeLayout) mLayout
				.findViewById(R.id.course_filter_business_layout);
		mFilterBusinessLayout.setOnClickListener(this);
		mFilterCategoryLayout = (RelativeLayout) mLayout
				.findViewById(R.id.course_filter_category_layout);
		mFilterCategoryLayout.setOnClickListener(this);
		mFilterSortLayout = (RelativeLayout) mLayout
				.findViewById(R.id.course_filter_sort_layout);
		mFilterSortLayout.setOnClickListener(this);

		mFilterBusinessTitle = (TextView) mLayout
				.findViewById(R.id.course_filter_business_text);
		mFilterCategoryTitle = (TextView) mLayout
				.findViewById(R.id.course_filter_category_text);
		mFilterSortTitle = (TextView) mLayout
				.findViewById(R.id.course_filter_sort_text);
		mFilterBusinessArrow = (ImageView) mLayout
				.findViewById(R.id.course_filter_business_arrow);
		mFilterCategoryArrow = (ImageView) mLayout
				.findViewById(R.id.course_filter_category_arrow);
		mFilterSortArrow = (ImageView) mLayout
				.findViewById(R.id.course_filter_sort_arrow);

	}

	@Override
	public void onClick(View v) {
		// Maps the container's ID back to its slot constant. Clicks whose ID matches none of the
		// three containers change nothing.
		int id = v.getId();

		if (id == R.id.course_filter_business_layout) {
			setFilterFocus(v, BUSINESS);
		} else if (id == R.id.course_filter_category_layout) {
			setFilterFocus(v, CATEGORY);
		} else if (id == R.id.course_filter_sort_layout) {
			setFilterFocus(v, SORT);
		}
	}

	/**
	 * change arrow imageview
	 * 
	 * @param view
	 * @param levelPos
	 */
	private void setFilterFocus(View view, int levelPos) {
		// All three arrows are cleared first, so only the tapped slot ends up selected. For
		// example, tapping CATEGORY after BUSINESS deselects the business arrow and selects the
		// category one.
		mFilterBusinessArrow.setSelected(false);
		mFilterCategoryArrow.setSelected(false);
		mFilterSortArrow.setSelected(false);

		switch (levelPos) {
		case BUSINESS:
			mFilterBusinessArrow.setSelected(true);
			break;
		case CATEGORY:
			mFilterCategoryArrow.setSelected(true);

			break;
		case SORT:
			mFilterSortArrow.setSelected(true);
			break;
		default:
			break;
		}

		// The listener is called after the selection change, so it sees the new arrow state.
		if (mCourseFilterBarItemClickListener != null) {
			mCourseFilterBarItemClickListener.onItemClick(view, levelPos);
		}
	}

	/**
	 * set title
	 * 
	 * @param levelPos
	 * @param levelTitle
	 */
	public void setFilterTitle(int levelPos, String levelTitle) {
		// Only the label text changes; the arrow selection is left as it is.
		switch (levelPos) {
		case BUSINESS:
			mFilterBusinessTitle.setText(levelTitle);
			break;
		case CATEGORY:
			mFilterCategoryTitle.setText(levelTitle);

			break;
		case SORT:
			mFilterSortTitle.setText(levelTitle);
			break;
		default:
			break;
		}
	}

	/**
	 * cancel focus
	 */
	public void setFilterNoFocus() {
		// Clears every arrow without calling the listener.
		mFilterBusinessArrow.setSelected(false);
		mFilterCategoryArrow.setSelected(false);
		mFilterSortArrow.setSelected(false);
	}
}
