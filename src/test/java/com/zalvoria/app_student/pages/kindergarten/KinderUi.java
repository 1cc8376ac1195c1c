package com.zalvoria.app_student.pages.kindergarten;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.testing.AppTestSupport;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the kindergarten tests do on screen: open the garden home and its modules, pick a date.
 */
public final class KinderUi {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private KinderUi() {
	}

	/** Waits until the garden home's first tab, the kindergarten home, has loaded its news. */
	public static GardenHomeActivity loaded(final GardenHomeActivity home) {
		final DataListView news = (DataListView) home.findViewById(R.id.news_listview);
		// The list has no data at all until its first answer arrives, so null is checked before
		// the item count.
		AppTestSupport.waitFor("the kindergarten home", () -> news.getDataList() != null && news.getDataList().getItemsCount() > 0);
		return home;
	}

	/**
	 * Starts the garden home, as the welcome screen does for a logged-in user of a school, taps
	 * the module titled with the string resource in the kindergarten home's grid, and opens the page it starts.
	 */
	public static <T extends Activity> T openModule(AppTestSupport app, int title, Class<T> page) {
		return openModule(app, loaded(app.start(GardenHomeActivity.class, new Intent())), title, page);
	}

	/** The same from a garden home started and loaded already. */
	public static <T extends Activity> T openModule(AppTestSupport app, GardenHomeActivity home, int title, Class<T> page) {
		DataGridView modules = (DataGridView) home.findViewById(R.id.homepage_gridview);
		for (int i = 0; i < modules.getCount(); i++) {
			// Modules are matched by their shown title, not by position, so a reordered grid still
			// works. The first match wins.
			if (home.getString(title).equals(modules.getDataItem(i).getString("title"))) {
				modules.performItemClick(null, i, i);
				AppTestSupport.idle();
				return app.openStarted(page);
			}
		}
		// Reached only when no item in the grid has the given title.
		throw new AssertionError("no module " + home.getString(title));
	}

	/** Sets the open date picker to the date (yyyy-MM-dd) and taps its OK button. */
	public static void pickDate(String date) {
		// The latest dialog must be a DatePickerDialog. Any other dialog fails here with a
		// ClassCastException.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = date.split("-");
		// DatePicker months run from zero, so "2030-03-04" becomes updateDate(2030, 2, 4).
		dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}
}
