/*
 * Robolectric tests of the kindergarten medicine pages: the list of medicines for the teacher, the
 * add form and the camera page that fills the form's photo grid. The class runs with a shadow
 * camera that answers each takePicture with a small generated JPEG, so the camera page has real
 * image bytes to upload. Each test logs in as the parent, opens DoseListActivity from the garden
 * home's module grid and checks both the screens and the server's medicine rows. A page started
 * for a result hands its result back only through returnResult.
 */
package com.zalvoria.app_student.pages.kindergarten.dose;

import static com.zalvoria.app_student.pages.kindergarten.KinderUi.pickDate;
import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static com.zalvoria.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.KinderUi;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.api.ApiMorncheck;
import com.zalvoria.libsv2.page.morncheck.DoseTakePhotoActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The shadow declared below stands in for ShadowCamera in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DoseTest.CameraWithAFrame.class)
public class DoseTest {

	/** The device's camera: the shadow camera, handing each shot a real JPEG frame. */
	@Implements(Camera.class)
	public static class CameraWithAFrame extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
				jpeg.onPictureTaken(out.toByteArray(), null);
			} catch (java.io.IOException e) {
				// Writing to memory is not expected to fail; any IOException fails the test.
				throw new AssertionError(e);
			}
		}
	}

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void logIn() {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
	}

	private List<Map<String, Object>> medicines() {
		// Fetched again on each call, so assertions see the latest saves and deletes.
		return app.server().getDb().rows("medicine");
	}

	/** Opens the camera page from the add page's photo grid and takes the shots there. */
	private DoseTakePhotoActivity takeShots(AddMedicineActivity add, int count) {
		((DataGridView) add.findViewById(R.id.take_photo_preview)).performItemClick(null, 0, 0);
		// Tapping the first cell of the add page's grid opens the camera page, whose own grid with
		// the same id holds the shots.
		final DoseTakePhotoActivity camera = app.openStarted(DoseTakePhotoActivity.class);
		final DataGridView shots = (DataGridView) camera.findViewById(R.id.take_photo_preview);
		// Shots are taken only once the camera preview is up.
		AppTestSupport.waitForCameraPreview();
		for (int i = 0; i < count; i++) {
			final int n = i;
			click(camera, R.id.take_photo);
			// Each shot is uploaded before the next is taken; a non-empty imgUrl in cell n marks
			// shot n as stored, so count shots fill cells 0 to count - 1.
			waitFor("shot " + (n + 1) + " uploaded", () -> shots.getDataItem(n).getString("imgUrl").length() > 0);
		}
		return camera;
	}

	/** Delivers what the activity started for a result gave back, as Android does when it finishes. */
	private static void returnResult(Activity to, Activity from) {
		ShadowActivity done = shadowOf(from);
		// Hands the intent the target started for a result back to it with the finished page's
		// result code and data, so its onActivityResult runs; idle then runs what that posted.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, done.getResultCode(), done.getResultIntent());
		AppTestSupport.idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Saves rows through the app's API directly, so a test can start from a filled list without
	 * the add form; each save must succeed.
	 */
	private void seedMedicines(String... names) {
		for (String name : names) {
			assertFalse(ApiMorncheck.saveMedRecordByHealth("121", "", "饭后服用", name).hasError);
		}
	}

	/**
	 * Waits for exactly the given number of items, so it can also confirm an empty list (0) or a
	 * delete taking effect.
	 */
	private DataListView loadedList(final DoseListActivity page, final int rows) {
		final DataListView list = (DataListView) page.findViewById(R.id.list_view);
		waitFor(rows + " medicines", () -> list.getDataList() != null && list.getDataList().getItemsCount() == rows);
		return list;
	}

	@Test
	public void addAMedicineWithPhotos() {
		DoseListActivity page = KinderUi.openModule(app, R.string.garten_module_dose, DoseListActivity.class);
		// The parent starts with no medicines.
		loadedList(page, 0);
		click(page, R.id.dose_detail_list_add_button);
		AddMedicineActivity add = app.openStarted(AddMedicineActivity.class);
		DoseTakePhotoActivity camera = takeShots(add, 2);
		click(camera, R.id.takepicture_confirm);
		returnResult(add, camera);
		// Two shots come back as three cells in the add page's grid, while the saved record below
		// holds only the two pictures.
		assertEquals(3, ((DataGridView) add.findViewById(R.id.take_photo_preview)).getCount());

		type(add, R.id.add_medicine_name, "小儿感冒颗粒");
		type(add, R.id.add_medicine_remark, "午饭后一包");
		click(add, R.id.dose_detail_list_confirm_button);
		waitFor("the medicine saved", add::isFinishing);
		// With the add page's result passed back, the list page shows the one saved medicine.
		returnResult(page, add);
		DataListView list = loadedList(page, 1);
		assertEquals("小儿感冒颗粒", list.getDataItem(0).getString("medicineName"));
		Map<String, Object> saved = medicines().get(0);
		assertEquals("午饭后一包", saved.get("remark"));
		assertEquals(2, ((List<?>) saved.get("pic")).size());
	}

	@Test
	public void emptyListNameOrRemarkAreRefusedAndUnsavedShotsOrAdditionsAskBeforeLeaving() {
		DoseListActivity page = KinderUi.openModule(app, R.string.garten_module_dose, DoseListActivity.class);
		loadedList(page, 0);
		click(page, R.id.dose_detail_list_confirm_button);
		// Confirming an empty list is refused with a tip.
		assertEquals("请先添加药品", ShownTips.last());
		click(page, R.id.dose_detail_list_add_button);
		AddMedicineActivity add = app.openStarted(AddMedicineActivity.class);
		click(add, R.id.dose_detail_list_confirm_button);
		// The name is checked before the remark, and a remark of blanks counts as empty; none of
		// these tries stores a row.
		assertEquals("药品名称不能为空", ShownTips.last());
		type(add, R.id.add_medicine_name, "小儿感冒颗粒");
		type(add, R.id.add_medicine_remark, "  ");
		click(add, R.id.dose_detail_list_confirm_button);
		assertEquals("备注不能为空", ShownTips.last());
		assertTrue(medicines().isEmpty());

		DoseTakePhotoActivity camera = takeShots(add, 1);
		click(camera, R.id.takepicture_cancel);
		// Leaving the camera page with an uploaded shot asks first, and the answered dialog lets
		// it finish.
		assertEquals("数据未保存，确定要取消吗？", app.answerDialog());
		assertTrue(camera.isFinishing());

		type(add, R.id.add_medicine_remark, "午饭后一包");
		click(add, R.id.dose_detail_list_confirm_button);
		waitFor("the medicine saved", add::isFinishing);
		returnResult(page, add);
		AppTestSupport.pressBack(page);
		// After a medicine is added but the list is not yet confirmed, going back from the list
		// page asks before leaving.
		assertEquals("页面数据未提交，是否确定离开", app.answerDialog());
		assertTrue(page.isFinishing());
	}

	@Test
	public void deleteAMedicineAndConfirmTheListForADate() {
		seedMedicines("小儿感冒颗粒", "板蓝根");
		DoseListActivity page = KinderUi.openModule(app, R.string.garten_module_dose, DoseListActivity.class);
		DataListView list = loadedList(page, 2);
		// The count label shows the number of rows in parentheses.
		assertEquals("(2)", text(page, R.id.dose_detail_list_count));
		View row = list.getAdapter().getView(0, null, list);
		// The delete is confirmed by a dialog; row 0 was the second seeded name, since the first
		// one is what remains.
		row.findViewById(R.id.item_cancel).performClick();
		assertEquals("确定要删除该项药品吗？", app.answerDialog());
		loadedList(page, 1);
		assertEquals(1, medicines().size());
		assertEquals("小儿感冒颗粒", medicines().get(0).get("medicineName"));

		click(page, R.id.dose_detail_list_confirm_button);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// Confirming opens a date picker; today's date in yyyy-MM-dd, as formatted on the line
		// above, is then stored on the row.
		pickDate(today);
		waitFor("the list confirmed", () -> "已提交给老师".equals(ShownTips.last()));
		assertEquals(today, medicines().get(0).get("medicineDateStr"));
	}
}
