/*
 * Builds one tab per filter from parallel arrays. Clicking a tab creates a new
 * CommonFilterPopupWindow for that tab's FilterType, marks the tab's arrow selected while it is
 * open, and drops it below the bar. A pick renames the tab and reports the filter id, option id,
 * option name and a one-item DataResult to the listener.
 */
package com.zalvoria.libsv2.page.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.filter.FilterType;
import com.zalvoria.libsv2.page.course.CourseFilterPopupWindow;
import com.zalvoria.libsv2.page.course.CourseFilterView;

/**
 * A row of filter tabs; each tab drops down the filter popup of its type and takes the name of the
 * option picked there.
 */
public class CommonFilterBar extends LinearLayout {

	/**
	 * filterId is the tab's FilterType.toInt() unconverted, so SORT reports 9 here even though its
	 * popup was given 2.
	 */
	public interface CommonFilterViewItemClickListener {
		void onItemClick(int filterId, String optId, String optName, DataResult data);
	}

	public CommonFilterBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public CommonFilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * One tab per title, each shown (the flags, true where a tab holds a passed name, are not read).
	 */
	public void initDataBindPopWindow(final CommonFilterViewItemClickListener listener, String[] titles,
			FilterType[] types, boolean[] visibles) {
		// Removing the old tabs lets a repeated call replace the row instead of adding to it.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The shorter array sets the tab count; 3 titles and 2 types make 2 tabs.
		for (int i = 0; i < titles.length && i < types.length; i++) {
			final View tab = inflater.inflate(R.layout.common_filter_bar_item, this, false);
			final TextView title = (TextView) tab.findViewById(R.id.item_title);
			final ImageView arrow = (ImageView) tab.findViewById(R.id.item_arrow);
			final FilterType type = types[i];
			title.setText(titles[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow stays selected until the popup's dismiss listener clears it.
					arrow.setSelected(true);
					// A new popup is built on every click, so nothing carries over from one
					// opening to the next.
					CommonFilterPopupWindow popup = new CommonFilterPopupWindow(getContext());
					popup.setSearchType(toFilterViewType(type));
					popup.setClickBackListener(new CourseFilterPopupWindow.OnClickBackListener() {
						@Override
						public void back(int filterType, String id, String value) {
							// The tab shows the picked option's name in place of its title.
							title.setText(value);
							DataItem item = new DataItem();
							item.setString("id", id);
							item.setString("value", value);
							// The DataResult holds one item with "id" and "value", the same pair
							// as the arguments.
							DataResult data = new DataResult();
							data.addItem(item);
							if (listener != null) {
								listener.onItemClick(type.toInt(), id, value, data);
							}
						}
					});
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							arrow.setSelected(false);
						}
					});
					// The popup is anchored to the whole bar, not the tab, so it drops below the
					// row whichever tab opened it.
					popup.showAsDropDown(CommonFilterBar.this);
				}
			});
			addView(tab);
		}
	}

	/**
	 * The filter view numbers sorting 2, where FilterType numbers it 9.
	 */
	private static int toFilterViewType(FilterType type) {
		return (type == FilterType.SORT) ? CourseFilterView.SORT : type.toInt();
	}
}
