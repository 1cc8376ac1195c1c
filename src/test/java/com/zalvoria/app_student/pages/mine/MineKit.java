package com.zalvoria.app_student.pages.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.zalvoria.app_student.pages.global.GuideActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.testing.AppTestSupport;

import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/** Steps the Mine screens' tests share: rows, popups, alerts and the camera's part in a photo pick. */
public final class MineKit {

	private MineKit() {
	}

	/**
	 * Logs the seed parent in and starts the app as on its second run (the guide was shown on the
	 * first): the welcome screen opens the kindergarten home, where this taps the Mine tab.
	 */
	public static GardenHomeActivity openMine(AppTestSupport app) {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		app.launch();
		app.openStarted(GuideActivity.class);
		app.launch();
		GardenHomeActivity home = app.openStarted(GardenHomeActivity.class);
		home.findViewById(com.zalvoria.app_student.R.id.garden_home_tabhost_log).performClick();
		idle();
		return home;
	}

	/** Taps the row of the Mine tab's menu that has the title. */
	public static void tapMineRow(Activity home, String title) {
		DataListView list = (DataListView) home.findViewById(com.zalvoria.app_student.R.id.mine_list_view1);
		for (int i = 0; i < list.getDataCount(); i++) {
			if (title.equals(list.getDataItem(i).getString("title"))) {
				tapRow(list, i + 1, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Waits until the list shows at least n data rows (after its headers), then taps child i as a finger would. */
	public static void tapRow(ListView list, int rows, int i) {
		row(list, rows, i);
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
		idle();
	}

	/** The view with the given id in the list's first row, once a row has one (e.g. the empty row's button). */
	public static View inFirstRow(ListView list, int id) {
		AppTestSupport.waitFor("a row with its button", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(id) != null);
		return list.getChildAt(0).findViewById(id);
	}

	public static View row(ListView list, int rows, int i) {
		AppTestSupport.waitFor(rows + " rows", () -> (!(list instanceof DataListView) || ((DataListView) list).getDataCount() >= rows)
				&& list.getChildCount() >= rows + list.getHeaderViewsCount());
		return list.getChildAt(i);
	}

	/** Taps action i of the popup menu shown last (photo source, praise/comment, invite...). */
	public static void tapPopupAction(int i) {
		android.widget.PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
		assertTrue("a popup menu is shown", popup != null && popup.isShowing());
		View root = popup.getContentView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) root.findViewById(R.id.title_list);
		list.performItemClick(list.getChildAt(i), i, i);
		idle();
	}

	/** Opens the alert or confirm the app showed last, checks its text and presses OK. */
	public static void answerDialog(AppTestSupport app, String text) {
		BaseDialogActivity dialog = app.openStarted(BaseDialogActivity.class);
		assertEquals(text, dialog.getIntent().getStringExtra("content"));
		dialog.findViewById(R.id.base_dialog_activity_button_ok).performClick();
		idle();
	}

	/**
	 * Plays the camera's part after "拍照", and the cropper's where the app asks for one: each
	 * writes a size x size photo to the file the app named and answers OK.
	 */
	public static void takePhoto(Activity activity, int size) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertTrue("the camera is asked", request != null);
		// ends at a request that isn't the camera's or the cropper's (an earlier start of a screen)
		for (; request != null && request.intent.hasExtra(MediaStore.EXTRA_OUTPUT);
				request = shadowOf(activity).getNextStartedActivityForResult()) {
			shadowOf(AppTestSupport.app()).getNextStartedActivity();
			android.net.Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writePhoto(new File(out.getPath()), size);
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
			idle();
		}
	}

	public static void writePhoto(File file, int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, 0x3366CC + x);
			}
		}
		try {
			file.getParentFile().mkdirs();
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Like AppTestSupport.waitFor, also letting the looper's clock run, for posts made with a delay. */
	public static void waitWithClock(String what, java.util.function.BooleanSupplier condition) {
		AppTestSupport.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** The view of the popup shown last (input boxes, menus). */
	public static View popupView() {
		android.widget.PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
		assertTrue("a popup is shown", popup != null && popup.isShowing());
		return popup.getContentView();
	}

	/** Hands the result a finished picker set back to the screen that started it. */
	public static void relayResult(Activity caller, Activity picker) {
		assertTrue("the picker is done", picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** In the type-ahead place picker the form opened: types the key, takes the first match, hands it back. */
	public static void pickPlace(AppTestSupport app, Activity form, String key) {
		com.zalvoria.libsv2.page.common.CheckAssociateDictActivity search =
				app.openStarted(com.zalvoria.libsv2.page.common.CheckAssociateDictActivity.class);
		((android.widget.EditText) search.findViewById(com.zalvoria.libsv2.R.id.check_dict_input)).setText(key);
		ListView list = (ListView) search.findViewById(com.zalvoria.libsv2.R.id.check_dict);
		AppTestSupport.waitFor("places matching " + key, () -> list.getCount() > 0 && list.getChildCount() > 0
				&& ((com.zalvoria.libsv1.list.DataListView) list).getDataCount() > 0);
		tapRow(list, 1, 0);
		if (!search.isFinishing()) {
			((com.zalvoria.libsv1.view.TopTitleView) search.findViewById(com.zalvoria.libsv2.R.id.check_dict_topview)).getRightButton().performClick();
		}
		relayResult(form, search);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
