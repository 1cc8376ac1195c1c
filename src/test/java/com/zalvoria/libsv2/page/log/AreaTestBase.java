package com.zalvoria.libsv2.page.log;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.app_student.pages.global.GuideActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/**
 * The recipes, videos and growth log screens against the stand-in server: a seed user logged in,
 * the app started and its kindergarten home's entry tapped, clicks as the user clicks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AreaTestBase {

	public static final String PARENT = "13800000001";
	public static final String PARENT2 = "13800000002";
	public static final String TEACHER = "13800000003";

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	protected StandInServer mServer;

	@Before
	public void server() {
		mServer = app.server();
	}

	@After
	public void forgetScreens() {
		CONTROLLERS.clear();
	}

	protected static void login(String phone) {
		StandInApp.login(phone, "123456");
	}

	protected static void waitFor(String what, StandInApp.Condition condition) {
		StandInApp.waitUntil(what, condition);
	}

	/**
	 * Starts the app (welcome, guide on the first run, welcome again) as the logged-in user, whose
	 * kindergarten home opens, taps the home's entry of that title and opens the screen it starts.
	 */
	protected <T extends Activity> T openFromKindergartenHome(String title, Class<T> expected) {
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		GardenHomeActivity garden = app.openStarted(GardenHomeActivity.class);
		DataGridView entries = (DataGridView) garden.findViewById(com.zalvoria.app_student.R.id.homepage_gridview);
		waitFor("the kindergarten home's " + title, () -> entry(entries, title) >= 0);
		tapRow(entries, entry(entries, title));
		return next(garden, expected);
	}

	private static int entry(DataGridView entries, String title) {
		for (int i = 0; i < entries.getDataCount(); i++) {
			if (title.equals(entries.getDataItem(i).getString("title"))) {
				return i;
			}
		}
		return -1;
	}

	/** A screen that starts one of these screens where the student app has no entry for it. */
	protected static Activity caller() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Builds the activity that {@code from} has just started, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** The user comes back to {@code activity} from the screen it started. */
	protected static void backTo(Activity activity) {
		CONTROLLERS.get(activity).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the confirm that {@code from} has just opened with its OK button. */
	protected static void confirm(Activity from) {
		waitFor("the confirm", () -> shadowOf(from).peekNextStartedActivity() != null);
		BaseDialogActivity dialog = next(from, BaseDialogActivity.class);
		dialog.findViewById(com.zalvoria.libsv1.R.id.base_dialog_activity_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest tip (Tips shows it in a toast with its own view). */
	protected static String toast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : firstText(toast.getView());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The root view of the popup window shown last. */
	protected static View topPopup() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		return windows.getRootView(names[names.length - 1]);
	}

	/** Taps the row of a list or grid as the user does. */
	protected static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under {@code root} showing exactly {@code text}. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String firstText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = firstText(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
