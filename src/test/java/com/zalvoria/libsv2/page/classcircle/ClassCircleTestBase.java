package com.zalvoria.libsv2.page.classcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.util.localalbum.imageloader.LocalAlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskDetailForStudentActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import standin.StandInServer;

/**
 * The stand-in server in-process (AppTestSupport), a seed user logged in, and steps through the
 * screens from the kindergarten home's 班级圈 entry.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClassCircleTestBase {

	static final String PARENT = AppTestSupport.PARENT;
	/** 小红爸爸, whom the teacher has authorized to manage the class. */
	static final String MANAGER = AppTestSupport.PARENT2;
	static final String CLASS_ID = "111";

	@Rule
	public final AppTestSupport app = new AppTestSupport();
	protected StandInServer mServer;

	/** The screens opened, to bring one back to the front and to close them all at the end. */
	private final Map<Activity, ActivityController<? extends Activity>> mScreens = new LinkedHashMap<>();

	@Before
	public void startServer() throws Exception {
		mServer = app.server();
		// a post of an earlier test leaves the task page's static "refresh" flag set; on its next
		// open the page would move the task on by itself
		java.lang.reflect.Field refresh = ClassCircleTaskDetailForStudentActivity.class.getDeclaredField("mNeedRefresh");
		refresh.setAccessible(true);
		refresh.setBoolean(null, false);
	}

	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> screen : mScreens.values()) {
			try {
				screen.pause().stop().destroy();
			} catch (Throwable ignored) {
				// already finished by the test
			}
		}
	}

	/** Back on a screen from the one it started (which has finished): it resumes. */
	protected void backOn(Activity screen) {
		mScreens.get(screen).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void login(String phone) {
		app.login(phone, AppTestSupport.PASSWORD);
	}

	/** Logs in, starts the garden home shell and taps the kindergarten home's 班级圈; waits for the feed. */
	protected ClassCircleHomeActivity openHome(String phone) throws Exception {
		login(phone);
		return openHome();
	}

	/** The same for the user logged in already. */
	protected ClassCircleHomeActivity openHome() throws Exception {
		GardenHomeActivity garden = app.start(GardenHomeActivity.class, new Intent());
		DataGridView grid = (DataGridView) garden.findViewById(com.zalvoria.app_student.R.id.homepage_gridview);
		int position = 0;
		while (grid.getDataItem(position).getInt("ID") != com.zalvoria.app_student.R.string.garten_module_class_circle) {
			position++;
		}
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Intent intent = shadowOf(garden).getNextStartedActivity();
		assertEquals(ClassCircleHomeActivity.class.getName(), intent.getComponent().getClassName());
		ClassCircleHomeActivity home = start(ClassCircleHomeActivity.class, intent);
		DataListView feed = (DataListView) home.findViewById(R.id.class_circle_listview);
		waitFor(() -> feed.getDataCount() > 0);
		return home;
	}

	/** Taps a module of the feed's header grid (1 chat, 3 activities, 4 news, 5 notices, 6 tasks) and opens the screen it starts. */
	protected <T extends Activity> T openModule(ClassCircleHomeActivity home, int id, Class<T> expected) throws Exception {
		DataGridView modules = (DataGridView) home.findViewById(R.id.module_gridview);
		int position = 0;
		while (modules.getDataItem(position).getInt("id") != id) {
			position++;
		}
		modules.performItemClick(modules.getAdapter().getView(position, null, modules), position, position);
		return next(home, expected);
	}

	/** Saves a picture of the screen as target/&lt;name&gt;.png (with @GraphicsMode(NATIVE) it shows what a device would). */
	protected static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		mScreens.put(controller.get(), controller);
		return controller.get();
	}

	/** Builds the activity that {@code from} has just started, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
		return start(expected, intent);
	}

	/** Answers the confirm/alert that {@code from} has just opened with its OK button. */
	protected void confirm(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		BaseDialogActivity dialog = next(from, BaseDialogActivity.class);
		dialog.findViewById(com.zalvoria.libsv1.R.id.base_dialog_activity_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A copy of a file of the stand-in server's (stubs/server/files) in the temp folder, as if on the device. */
	protected static File copyOf(String name, String suffix) throws Exception {
		File copy = File.createTempFile("classcircle", suffix);
		Files.copy(new File("stubs/server/files", name).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}

	/** In a screen with the photo tiles (ClassCircleIssueMutilPicView): the add tile's 相册, the album hands back these files; waits until they are uploaded. */
	protected void pickPhotos(Activity issue, String... files) throws Exception {
		DataGridView pics = (DataGridView) issue.findViewById(R.id.issue_mutil_pic_gridview);
		int shown = pics.getDataCount();
		pics.performItemClick(pics.getAdapter().getView(shown - 1, null, pics), shown - 1, shown - 1);
		popupAction(1);
		Intent album = shadowOf(issue).getNextStartedActivity();
		assertEquals(LocalAlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>();
		for (String file : files) {
			paths.add(copyOf(file, ".png").getPath());
		}
		shadowOf(issue).receiveResult(album, LocalAlbumActivity.LOCAL_CUSTOM_ALBUM_RESULT, new Intent().putExtra("paths", paths));
		waitFor(() -> pics.getDataCount() == shown + files.length);
	}

	/** In the date-and-time popup shown last: sets the day and hour, then 确定. */
	protected static void pickDateTime(int year, int month, int day, int hour) {
		View picker = shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
		((TimePicker) picker.findViewById(R.id.time_picker)).setHour(hour);
		((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(0);
		picker.findViewById(R.id.popup_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the one-field popup (FormPopupWindow) shown last: types the text, then 确定. */
	protected static void typeInPopup(String text) {
		View popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.popup_edittext)).setText(text);
		popup.findViewById(R.id.popup_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A freshly bound view of the list's data row (header rows not counted). */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Taps the list's data row (header rows not counted), as a finger on it does. */
	protected static void clickRow(ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps an action of the popup menu (DataPopupWindow) shown last. */
	protected static void popupAction(int position) {
		PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
		assertTrue("no popup shown", popup != null && popup.isShowing());
		AdapterView<?> actions = adapterView(popup.getContentView());
		actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AdapterView<?> adapterView(View view) {
		if (view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of the latest tip (Tips shows it in a toast with its own view). */
	protected static String toast() {
		return ShownTips.last();
	}

	protected static boolean shown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
