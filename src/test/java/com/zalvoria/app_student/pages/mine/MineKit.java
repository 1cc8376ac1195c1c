package com.zalvoria.app_student.pages.mine;

import android.app.Activity;
import android.widget.ListView;

import com.zalvoria.app_student.pages.global.GuideActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.testing.AppTestSupport;

/** Steps the Mine screens' tests share: the Mine tab, its rows and the place picker. */
public final class MineKit {

	private MineKit() {
	}

	/**
	 * Logs the seed parent in and starts the app as on its second run (the guide was shown on the
	 * first): the welcome screen opens the kindergarten home, where this taps the Mine tab.
	 */
	public static GardenHomeActivity openMine(AppTestSupport app) {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		// The first launch shows the guide. The second launch then goes to the home, as on a
		// second run.
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		GardenHomeActivity home = app.openStarted(GardenHomeActivity.class);
		AppTestSupport.click(home, com.zalvoria.app_student.R.id.garden_home_tabhost_log);
		return home;
	}

	/** Taps the row of the Mine tab's menu that has the title. */
	public static void tapMineRow(Activity home, String title) {
		DataListView list = (DataListView) home.findViewById(com.zalvoria.app_student.R.id.mine_list_view1);
		for (int i = 0; i < list.getDataCount(); i++) {
			// Matches on the data title. Only the first row with that title is tapped.
			if (title.equals(list.getDataItem(i).getString("title"))) {
				AppTestSupport.tapRow(list, i + 1, i);
				return;
			}
		}
		// A missing title fails the test and names it.
		throw new AssertionError("no row " + title);
	}

	/** Taps the Mine tab's row with the title and opens the screen it starts. */
	public static <T extends Activity> T openFromMine(AppTestSupport app, Activity home, String title, Class<T> screen) {
		tapMineRow(home, title);
		return app.openStarted(screen);
	}

	/** In the type-ahead place picker the form opened: types the key, takes the first match, hands it back. */
	public static void pickPlace(AppTestSupport app, Activity form, String key) {
		com.zalvoria.libsv2.page.common.CheckAssociateDictActivity search =
				app.openStarted(com.zalvoria.libsv2.page.common.CheckAssociateDictActivity.class);
		((android.widget.EditText) search.findViewById(com.zalvoria.libsv2.R.id.check_dict_input)).setText(key);
		ListView list = (ListView) search.findViewById(com.zalvoria.libsv2.R.id.check_dict);
		// Waits for adapter items, laid-out children and data items, so tapping the first row hits
		// a real match.
		AppTestSupport.waitFor("places matching " + key, () -> list.getCount() > 0 && list.getChildCount() > 0
				&& ((DataListView) list).getDataCount() > 0);
		AppTestSupport.tapRow(list, 1, 0);
		// Tapping a match may already finish the picker. Only if it is still open does the confirm
		// button hand the choice back.
		if (!search.isFinishing()) {
			((com.zalvoria.libsv1.view.TopTitleView) search.findViewById(com.zalvoria.libsv2.R.id.check_dict_topview)).getRightButton().performClick();
		}
		AppTestSupport.relayResult(form, search);
	}
}
