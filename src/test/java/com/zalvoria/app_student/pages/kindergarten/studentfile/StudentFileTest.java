/*
 * Drives a kindergarten child's file through its four step screens against the test server's
 * stored row for student "121". The @Before seeds that row with saved answers, and the tests
 * change the same map before a step loads so the screens show those values. loaded and step wait
 * until the next-step button is visible, which serves as the sign that a form has its data. tapRow
 * finds a form row by its title resource, and pick chains a row tap with the picker it opens and
 * then relays the pick back. The first test fills and saves all steps, and the second checks two
 * refusals.
 */
package com.zalvoria.app_student.pages.kindergarten.studentfile;

import static com.zalvoria.testing.AppTestSupport.click;
import static com.zalvoria.testing.AppTestSupport.text;
import static com.zalvoria.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.KinderUi;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.page.studentfile.StudentDetailStepFourActivity;
import com.zalvoria.libsv2.page.studentfile.StudentDetailStepOneActivity;
import com.zalvoria.libsv2.page.studentfile.StudentDetailStepThreeActivity;
import com.zalvoria.libsv2.page.studentfile.StudentDetailStepTwoActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudentFileTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	/** The child's file as saved before, all four steps filled but for the health state and the guardian's ID number. */
	private Map<String, Object> mChild;

	@Before
	public void logInWithAFiledChild() {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		// mChild is the server's own row object, not a copy taken here, so puts made now or later
		// in a test change what the screens load, and the asserts after saving read what the
		// screens wrote back.
		mChild = app.server().getDb().get("121");
		// The array holds keys and values in turn, for example saved[0] "childName" followed by
		// its value saved[1], and the loop below pairs them up.
		String[] saved = {"childName", "王小明", "nameSpelling", "wangxiaoming", "identifyTypeId", "1",
				"identifyType", "身份证", "identify", "310115202005010011", "sex", "1",
				"admissionDateStr", "2023-09-01", "gradeId", "1", "gradeStr", "小班", "classId", "111",
				"className", "小一班", "studyModeId", "1", "studyMode", "走读", "height", "105", "weight", "18",
				"accountNature", "非农业", "nation", "汉族", "nationality", "中国", "nativePlace", "上海",
				"homeplace", "上海", "overseas", "否", "regProvinceId", "1", "regCityId", "2", "regDistrictId", "3",
				"regCityStr", "上海浦东", "regAddress", "张江路1号", "nowProvinceId", "1", "nowCityId", "2",
				"nowDistrictId", "3", "nowCityStr", "上海浦东", "nowAddress", "张江路1号", "zipcode", "201203",
				"personHouseholds", "1", "leftBehind", "否", "isMilitaryChildren", "0", "onlyChild", "1",
				"specialCare", "0", "militaryChildren", "0", "workerChildren", "0", "isBasicLiving", "0",
				"orphan", "0", "deformityChild", "0", "isBoarder", "0", "keeperName", "王丽",
				"keeperMobile", AppTestSupport.PARENT, "keeperRelation", "母亲", "keeperIdentifyType", "身份证"};
		// The loop steps two at a time, so an odd-length array would make saved[i + 1] throw on
		// its last key.
		for (int i = 0; i < saved.length; i += 2) {
			mChild.put(saved[i], saved[i + 1]);
		}
	}

	/**
	 * Takes the activity that the previous screen started, so the caller must have just tapped
	 * whatever launches this step.
	 */
	private <T extends Activity> T loaded(Class<T> step) {
		final T activity = app.openStarted(step);
		// The next-step button turns visible only once the form is ready, and the step's class
		// name labels the wait if it times out.
		waitFor(step.getSimpleName(), () -> activity.findViewById(R.id.student_file_next_step_button).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Taps the form row titled with the string resource, as the form identifies its rows. */
	private static void tapRow(Activity step, int titleId) {
		DataListView list = (DataListView) step.findViewById(R.id.student_detail_listview);
		// This is a linear scan, so if two rows shared a title the earliest one would be tapped.
		for (int i = 0; i < list.getDataList().getItemsCount(); i++) {
			if (FormItemUtil.with(list.getDataItem(i)).ID() == titleId) {
				// The click is made with no view, and both the position and the id are the row
				// index.
				list.performItemClick(null, i, i);
				// Lets the work that the tap posted run before the caller checks what it opened.
				AppTestSupport.idle();
				return;
			}
		}
		throw new AssertionError("no row " + step.getString(titleId));
	}

	/** Taps the form row, then the picker's rows level by level, and hands the pick back to the form. */
	private void pick(Activity step, int titleId, int... rows) {
		tapRow(step, titleId);
		// The picker is whichever activity the row tap started.
		Activity picker = app.openStarted();
		DataListView list = (DataListView) picker.findViewById(R.id.check_dict);
		for (int row : rows) {
			// Each level's choices load after the previous pick, so the wait needs more than row
			// entries; for picks 0, 0, 0 it needs at least one row at each level.
			waitFor("the choices", () -> list.getDataCount() > row);
			list.performItemClick(null, row, row);
			AppTestSupport.idle();
		}
		// Carries the picker's result back into the step's onActivityResult.
		AppTestSupport.relayResult(step, picker);
	}

	@Test
	public void seeTheChildsFileAndFillItsFourSteps() {
		final StudentFileHomeActivity home = KinderUi.openModule(app, R.string.garten_module_files, StudentFileHomeActivity.class);
		final DataListView teachers = (DataListView) home.findViewById(R.id.student_file_home_listview);
		// Both the class name and at least one teacher row must be present before row 0 is read.
		waitFor("the child's class and teachers", () -> "小一班".equals(text(home, R.id.class_name)) && teachers.getCount() > 0);
		// Row 0 is built from the adapter rather than taken from the list's children, so it does
		// not depend on layout having run.
		View teacher = teachers.getAdapter().getView(0, null, teachers);
		assertEquals("班主任", ((TextView) teacher.findViewById(R.id.item_role_name)).getText().toString());
		assertEquals("李芳", ((TextView) teacher.findViewById(R.id.item_real_name)).getText().toString());

		click(home, R.id.complete_student_file_button);
		StudentDetailStepOneActivity one = loaded(StudentDetailStepOneActivity.class);
		// The first press is refused because the seeded row has no health state, and the dialog
		// text is checked and answered.
		click(one, R.id.student_file_next_step_button);
		assertEquals("请选择健康状况", app.answerDialog());
		// Picks the second health choice (index 1); the asserts at the end expect "良好" with
		// healthId "2".
		pick(one, R.string.student_file_form_stepOne_health, 1);

		// step two's places are picked: native place from its dictionary, the addresses down to the district
		mChild.remove("nativePlace");
		mChild.remove("regDistrictId");
		mChild.remove("nowDistrictId");
		click(one, R.id.student_file_next_step_button);
		StudentDetailStepTwoActivity two = loaded(StudentDetailStepTwoActivity.class);
		// Native place takes the first dictionary entry, which is saved as "上海市".
		pick(two, R.string.student_file_form_stepTwo_nativePlace, 0);
		// The three picks go down province, city and district, each taking the first row; the
		// district name is checked as regDistrictStr at the end.
		pick(two, R.string.student_file_form_stepTwo_regProvince, 0, 0, 0);
		pick(two, R.string.student_file_form_stepTwo_nowProvince, 0, 0, 0);
		click(two, R.id.student_file_next_step_button);
		// a note longer than 18 characters is shown whole and kept whole when edited
		String note = "对花生、牛奶、鸡蛋和海鲜过敏，青霉素也不能用";
		// The note is stored before step three's data is awaited, so the form loads the long text.
		mChild.put("idiocrasy", note);
		StudentDetailStepThreeActivity three = loaded(StudentDetailStepThreeActivity.class);
		DataListView threeRows = (DataListView) three.findViewById(R.id.student_detail_listview);
		// The adapter's position 10 is taken as the note row, and the check reads its edit field's
		// full text.
		EditText noteField = (EditText) threeRows.getAdapter().getView(10, null, threeRows).findViewById(R.id.item_edit_value);
		assertEquals(note, noteField.getText().toString());
		// The appended "。" must reach the server, so the final assert expects the note followed by
		// "。".
		noteField.append("。");
		AppTestSupport.idle();
		click(three, R.id.student_file_next_step_button);
		final StudentDetailStepFourActivity four = loaded(StudentDetailStepFourActivity.class);
		click(four, R.id.student_file_next_step_button);
		// The guardian's ID number was left out of the seeded row, so step four refuses the first
		// press.
		assertEquals("请输入监护人证件号码", app.answerDialog());
		((EditText) AppTestSupport.row((DataListView) four.findViewById(R.id.student_detail_listview), 4, 3).findViewById(R.id.item_edit_value)).setText("310115199001010022");
		AppTestSupport.idle();
		click(four, R.id.student_file_next_step_button);
		// Saving from step four closes every step screen back to step one, while the home screen
		// stays open.
		waitFor("the file saved and the steps closed", () -> four.isFinishing() && one.isFinishing());
		assertFalse(home.isFinishing());
		assertEquals("良好", mChild.get("health"));
		assertEquals("2", mChild.get("healthId"));
		assertEquals("上海市", mChild.get("nativePlace"));
		assertEquals("浦东新区", mChild.get("regDistrictStr"));
		assertEquals("310115199001010022", mChild.get("keeperIdentify"));
		assertEquals(note + "。", mChild.get("idiocrasy"));
	}

	/**
	 * Unlike loaded, this starts the step directly with the studentId extra, so no earlier screen
	 * is needed.
	 */
	private <T extends Activity> T step(Class<T> step) {
		Intent intent = new Intent();
		intent.putExtra("studentId", "121");
		final T activity = app.start(step, intent);
		waitFor(step.getSimpleName(), () -> activity.findViewById(R.id.student_file_next_step_button).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void aClassBeforeItsGradeAndAnInconsistentHouseholdAreRefused() {
		// An empty gradeId leaves the grade unchosen.
		mChild.put("gradeId", "");
		StudentDetailStepOneActivity one = step(StudentDetailStepOneActivity.class);
		// The class row refuses the tap while no grade is chosen.
		tapRow(one, R.string.student_file_form_stepOne_class);
		assertEquals("请先选择年级", app.answerDialog());

		// The seeded row has personHouseholds "1" and equal registered and current addresses, and
		// changing only the current address makes that answer inconsistent.
		mChild.put("nowAddress", "世纪大道2号");
		StudentDetailStepTwoActivity two = step(StudentDetailStepTwoActivity.class);
		assertEquals("是否入户一致", FormItemUtil.withDataListViewID((DataListView) two.findViewById(R.id.student_detail_listview), R.string.student_file_form_stepTwo_personHouseholds).title());
		click(two, R.id.student_file_next_step_button);
		// The refusal is shown as a tip rather than a dialog.
		assertEquals("'入户一致'一项填写错误", ShownTips.last());
		// Confirms that the refused step started no next screen.
		assertNull(shadowOf(AppTestSupport.app()).peekNextStartedActivity());
	}
}
