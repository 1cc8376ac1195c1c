/*
 * Drives the insurance list, the new-policy form, the holder and insured-person forms and the
 * policy detail, then checks what reached the server's policy table. Each screen is built from the
 * intent the previous one started, through controller or next. A picker's result is passed back by
 * hand with receiveResult. The main looper is idled after each input so its posted work runs.
 * obtainPolicySetup and obtainPolicy put a holder, an insured person and a policy on the server
 * through ApiInsurance, without any screens, for tests that need earlier data. The h900dp
 * qualifier gives a tall screen, and the tests count list children, which are only the rows laid
 * out.
 */
package com.zalvoria.app_student.pages.insurance;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiInsurance;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;
import com.zalvoria.testing.StandInApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The Mine tab's insurance screens against the stand-in server. The screens are opened through
 * their own show methods, the calls MineHomeFragment's insurance button makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class, qualifiers = "h900dp")
public class InsuranceTest {

	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Before
	public void logIn() {
		// Every test starts logged in as the parent.
		StandInApp.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
	}

	@Test
	public void listOffersTheFreePolicyWhenEmptyThenShowsAPolicyAndItsDetail() throws Exception {
		// With no policies yet, the list shows one row whose button offers the free policy.
		InsuranceListActivity list = openList().get();
		DataListView rows = list.findViewById(R.id.insurance_list);
		StandInApp.waitUntil("the empty row", () -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.item_button) != null);
		assertEquals("免费领取课外时光保障计划，孩子课外活动期间的意外伤害都有保障。",
				text(rows.getChildAt(0), R.id.item_text));
		rows.getChildAt(0).findViewById(R.id.item_button).performClick();
		// Only the started intent is checked; the form itself is not built here.
		assertStarted(list, NewInsuranceActivity.class);

		// a policy obtained earlier
		obtainPolicy("王丽", "王小明", "310101201801010011");
		// A fresh list is opened so that it loads the policy just created.
		list = openList().get();
		DataListView policies = list.findViewById(R.id.insurance_list);
		// Both the data count and the child count are waited on, so the row's view exists before
		// it is read.
		StandInApp.waitUntil("the policy row", () -> policies.getDataCount() == 1 && policies.getChildCount() == 1);
		View row = policies.getChildAt(0);
		assertEquals("王小明", text(row, R.id.item_name));
		// The number shown on the row carries the label and starts with P.
		assertTrue(text(row, R.id.item_number).startsWith("保单编号：P"));
		assertEquals("已生效", text(row, R.id.item_status));
		policies.performItemClick(row, 0, 0);

		InsuranceDetailActivity detail = next(list, InsuranceDetailActivity.class);
		StandInApp.waitUntil("the policy", () -> detail.findViewById(R.id.check_policy_button).getVisibility() == View.VISIBLE);
		assertEquals("示例保险公司", text(detail, R.id.policy_company));
		assertEquals("王丽", text(detail, R.id.policy_holder_name));
		assertEquals("王小明", text(detail, R.id.insured_name));
		// The row's number is the label plus the detail's policy_no, so both screens show the same
		// policy.
		assertEquals(text(row, R.id.item_number), "保单编号：" + text(detail, R.id.policy_no));

		((TopTitleView) detail.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// The right title button opens the claim page in the in-app web page.
		Intent claim = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowWebPageActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals("http://www.app-home.example/claim.html", claim.getStringExtra("url"));
		detail.findViewById(R.id.check_policy_button).performClick();
		// The check-policy button sends an ACTION_VIEW intent with the policy URL as its data, not
		// the in-app web page.
		Intent policy = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("http://www.app-home.example/policy.html", policy.getDataString());
	}

	@Test
	public void obtainsTheFreePolicyWithANewHolderAndInsuredPerson() throws Exception {
		// The list's controller is kept so the list can be paused and resumed at the end, which
		// makes it reload.
		ActivityController<InsuranceListActivity> listController = openList();
		InsuranceListActivity list = listController.get();
		((TopTitleView) list.findViewById(R.id.top_title_view)).getRightImageButton().performClick();
		// The title's image button starts the new policy form.
		ActivityController<NewInsuranceActivity> newController = controller(list, NewInsuranceActivity.class);
		NewInsuranceActivity form = newController.get();
		DataListView rows = form.findViewById(R.id.new_insurance_list);
		// The form has five rows: the holder at 0, the insured person at 1 and the invite code at
		// 4 are the ones used here.
		StandInApp.waitUntil("the product form", () -> rows.getDataCount() == 5 && rows.getChildCount() == 5);

		// the policy holder
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The form is paused, as it would be when covered by the holder screen, so the resume
		// below runs its on-resume step.
		newController.pause();
		PolicyHolderInfoActivity holder = next(form, PolicyHolderInfoActivity.class);
		DataListView holderRows = holder.findViewById(R.id.policy_info_list);
		// Holder rows by position: name 0, sex 1, birth date 2, ID type 3, ID number 4, phone 5,
		// address 6.
		type(holderRows, 0, "王丽");
		holderRows.getChildAt(1).findViewById(R.id.radioFemale).performClick();
		pickDate(holderRows, 2, 1988);
		pickDict(holder, holderRows, 3, "身份证");
		type(holderRows, 4, "310101198805050022");
		type(holderRows, 5, "13800000001");
		holderRows.performItemClick(holderRows.getChildAt(6), 6, 0);
		Intent addressIntent = shadowOf(holder).getNextStartedActivityForResult().intent;
		// The address row starts its picker for a result, with CHECK_ADDRESS as checkType.
		assertEquals(CheckAssociateDictActivity.CHECK_ADDRESS, addressIntent.getIntExtra("checkType", 0));
		// The address picker is built from that intent, because Robolectric does not start it.
		CheckAssociateDictActivity address = Robolectric.buildActivity(CheckAssociateDictActivity.class, addressIntent).setup().get();
		DataListView places = address.findViewById(R.id.check_dict);
		// One address is offered; the title's right button then confirms the tapped one.
		StandInApp.waitUntil("the addresses", () -> places.getVisibility() == View.VISIBLE && places.getChildCount() == 1);
		places.performItemClick(places.getChildAt(0), 0, 0);
		((TopTitleView) address.findViewById(R.id.check_dict_topview)).getRightButton().performClick();
		// The address picker's result goes back to the holder form by hand, and the idle lets the
		// form fill row 6.
		shadowOf(holder).receiveResult(addressIntent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市浦东新区张江路200弄", text(holderRows.getChildAt(6), R.id.item_value));
		((TopTitleView) holder.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// Saving the holder finishes the screen only once the server call returns, so the test
		// waits for it.
		StandInApp.waitUntil("the holder to be saved", holder::isFinishing);

		// On resume the form shows the saved holder's name in row 0.
		newController.resume();
		StandInApp.waitUntil("the holder on the form", () -> rows.getChildCount() == 5 && "王丽".equals(text(rows.getChildAt(0), R.id.item_value)));

		// the insured person: none yet, so a new one
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		newController.pause();
		InsuredPeopleListActivity people = next(form, InsuredPeopleListActivity.class);
		DataListView create = people.findViewById(R.id.insured_people_list_new);
		// With no earlier insured people, only the create list has a row and the history block is
		// hidden.
		StandInApp.waitUntil("the people list", () -> create.getChildCount() == 1);
		assertEquals(View.GONE, people.findViewById(R.id.insured_people_list_history_layout).getVisibility());
		create.performItemClick(create.getChildAt(0), 0, 0);
		// Tapping create finishes the people list and starts the insured form.
		assertTrue(people.isFinishing());
		InsuredInfoActivity insured = next(people, InsuredInfoActivity.class);
		DataListView insuredRows = insured.findViewById(R.id.policy_info_list);
		type(insuredRows, 0, "王小明");
		insuredRows.getChildAt(1).findViewById(R.id.radioMale).performClick();
		pickDate(insuredRows, 2, 2018);
		pickDict(insured, insuredRows, 3, "出生证明");
		type(insuredRows, 4, "310101201801010011");
		// Row 6 holds the relationship; row 5 is left as it is.
		pickDict(insured, insuredRows, 6, "母子");
		((TopTitleView) insured.findViewById(R.id.top_title_view)).getRightButton().performClick();
		StandInApp.waitUntil("the insured person to be saved", insured::isFinishing);

		newController.resume();
		StandInApp.waitUntil("the insured person on the form", () -> rows.getChildCount() == 5 && "王小明".equals(text(rows.getChildAt(1), R.id.item_value)));
		// The invite code goes into the form's row 4.
		type(rows, 4, "8888");
		assertBottomBarShown(form);
		form.findViewById(R.id.get_insurance_button).performClick();
		// A successful submit finishes the form.
		StandInApp.waitUntil("the policy to be obtained", form::isFinishing);

		Map<String, Object> policy = onlyPolicy();
		assertEquals("王丽", policy.get("holderName"));
		// Picks reach the server as ids: 身份证 as 1, the female radio as 2, 出生证明 as 5 and 母子 as 4.
		// obtainPolicySetup sends the same ids.
		assertEquals("1", policy.get("holderCertiId"));
		assertEquals("2", policy.get("holderSex"));
		assertEquals("5", policy.get("insuredCertiId"));
		assertEquals("4", policy.get("relationshipId"));
		assertEquals("8888", policy.get("inviteCode"));

		// the list was asked to reload and shows the new policy on return
		listController.pause().resume();
		DataListView policies = list.findViewById(R.id.insurance_list);
		StandInApp.waitUntil("the new policy in the list", () -> policies.getDataCount() == 1 && policies.getChildCount() == 1
				&& "王小明".equals(text(policies.getChildAt(0), R.id.item_name)));
	}

	@Test
	public void anEarlierInsuredPersonIsOfferedAndFillsTheForm() throws Exception {
		// 301 is the id sent with every ApiInsurance call, and the people list below is opened
		// with it too.
		obtainPolicy("王丽", "王小明", "310101201801010011");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		InsuredPeopleListActivity.showInsuredPeopleListActivity(host, "301");
		InsuredPeopleListActivity people = next(host, InsuredPeopleListActivity.class);
		DataListView history = people.findViewById(R.id.insured_people_list_history);
		// With one person insured before, the history list has that row and its block is visible.
		StandInApp.waitUntil("the earlier insured person", () -> history.getChildCount() == 1);
		assertEquals(View.VISIBLE, people.findViewById(R.id.insured_people_list_history_layout).getVisibility());
		assertEquals("王小明", text(history.getChildAt(0), R.id.item_title));
		history.performItemClick(history.getChildAt(0), 0, 0);

		InsuredInfoActivity insured = next(people, InsuredInfoActivity.class);
		DataListView rows = insured.findViewById(R.id.policy_info_list);
		// Picking that earlier person fills the insured form: the name in the edit field, and the
		// ID type and relationship as values.
		assertEquals("王小明", ((EditText) rows.getChildAt(0).findViewById(R.id.item_edit_value)).getText().toString());
		assertEquals("出生证明", text(rows.getChildAt(3), R.id.item_value));
		assertEquals("母子", text(rows.getChildAt(6), R.id.item_value));
	}

	@Test
	public void emptyRequiredFieldsAndUnagreedTermsAreRefused() throws Exception {
		// the holder form names the first empty required field
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty DataItem opens a blank holder form, of which only the name is typed.
		PolicyHolderInfoActivity.showPolicyHolderInfoActivity(host, new DataItem());
		PolicyHolderInfoActivity holder = next(host, PolicyHolderInfoActivity.class);
		type((DataListView) holder.findViewById(R.id.policy_info_list), 0, "王丽");
		((TopTitleView) holder.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// The alert names sex, the first empty required field after the name, and the form stays
		// open.
		assertEquals(holder.getString(R.string.holder_form_not_null_tips_sex), alert(holder));
		assertFalse(holder.isFinishing());

		// the free policy form: no holder yet
		NewInsuranceActivity.showNewInsuranceActivity(host);
		// A new form with no holder saved yet.
		NewInsuranceActivity form = next(host, NewInsuranceActivity.class);
		DataListView rows = form.findViewById(R.id.new_insurance_list);
		StandInApp.waitUntil("the product form", () -> rows.getChildCount() == 5);
		form.findViewById(R.id.get_insurance_button).performClick();
		// Submitting without a holder raises the holder alert.
		assertEquals(form.getString(R.string.insurance_form_tips_not_null_policy_holder), alert(form));

		// complete, but the terms unticked
		obtainPolicySetup("王丽", "王小明", "310101201801010011");
		// With a holder and an insured person saved but no policy, the new form loads both.
		NewInsuranceActivity.showNewInsuranceActivity(host);
		NewInsuranceActivity filled = next(host, NewInsuranceActivity.class);
		DataListView filledRows = filled.findViewById(R.id.new_insurance_list);
		StandInApp.waitUntil("the filled form", () -> filledRows.getChildCount() == 5 && "王小明".equals(text(filledRows.getChildAt(1), R.id.item_value)));
		type(filledRows, 4, "8888");
		assertBottomBarShown(filled);
		// Tapping the terms row turns the terms off, since a complete form submitted this way is
		// refused for them.
		filled.findViewById(R.id.check_box_layout).performClick();
		filled.findViewById(R.id.get_insurance_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The terms refusal is a tip, not the alert activity.
		assertEquals("请阅读并同意保险条款及投保须知内容!", ShownTips.last());
		assertFalse(filled.isFinishing());
		// No policy row was written.
		assertTrue(app.server().getDb().rows("policy").isEmpty());
	}

	// ---- steps ----

	private static ActivityController<InsuranceListActivity> openList() {
		// A bare host activity starts the list through its show method, as the mine tab does, and
		// controller builds the list from that intent.
		Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
		InsuranceListActivity.showInsuranceListActivity(mine);
		return controller(mine, InsuranceListActivity.class);
	}

	/** Holder and insured saved, then the policy obtained, through the calls the screens make. */
	private void obtainPolicy(String holderName, String insuredName, String insuredIdNo) {
		obtainPolicySetup(holderName, insuredName, insuredIdNo);
		// Obtains the free policy for the holder and insured person just saved, with invite code
		// 8888, and fails the test on any error.
		DataItem obtain = new DataItem();
		obtain.setString("id", "301");
		obtain.setString("holderName", holderName);
		obtain.setString("insuredName", insuredName);
		obtain.setString("inviteCode", "8888");
		assertFalse(ApiInsurance.obtainInsurance(obtain).hasError);
	}

	/**
	 * Saves a holder and an insured person for the same id, with the values the form test enters,
	 * and fails on any error.
	 */
	private static void obtainPolicySetup(String holderName, String insuredName, String insuredIdNo) {
		DataItem holder = new DataItem();
		holder.setString("id", "301");
		holder.setString("holderName", holderName);
		holder.setString("holderSex", "2");
		holder.setString("holderBirthdayStr", "1988-05-05");
		holder.setString("holderCertiId", "1");
		holder.setString("holderCertiValue", "身份证");
		holder.setString("holderIdNo", "310101198805050022");
		holder.setString("holderPhone", "13800000001");
		holder.setString("holderAddress", "上海市浦东新区张江路200弄");
		assertFalse(ApiInsurance.savePolicyHolder(holder).hasError);
		DataItem insured = new DataItem();
		insured.setString("id", "301");
		insured.setString("insuredName", insuredName);
		insured.setString("insuredSex", "1");
		insured.setString("insuredBirthdayStr", "2018-01-01");
		insured.setString("insuredCertiId", "5");
		insured.setString("insuredCertiValue", "出生证明");
		insured.setString("insuredIdNo", insuredIdNo);
		insured.setString("relationshipId", "4");
		insured.setString("relationshipValue", "母子");
		assertFalse(ApiInsurance.saveInsured(insured).hasError);
	}

	private Map<String, Object> onlyPolicy() {
		// Fails unless exactly one policy row exists, then returns it.
		List<Map<String, Object>> policies = app.server().getDb().rows("policy");
		assertEquals(1, policies.size());
		return policies.get(0);
	}

	private static void type(DataListView rows, int position, String value) {
		((EditText) rows.getChildAt(position).findViewById(R.id.item_edit_value)).setText(value);
		// The idle runs whatever the text change posted before the next step reads the row.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the row's date picker, which stops at today, and picks the 5th of May of the year. */
	private static void pickDate(DataListView rows, int position, int year) {
		rows.performItemClick(rows.getChildAt(position), position, 0);
		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's upper bound is the present moment, at most a minute before this check, so
		// no future birth date can be chosen.
		long maxDate = dialog.getDatePicker().getMaxDate();
		assertTrue(maxDate <= System.currentTimeMillis() && maxDate > System.currentTimeMillis() - 60000);
		// DatePickerDialog months count from 0, so 4 is May and the row reads year-05-05.
		dialog.updateDate(year, 4, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(year + "-05-05", text(rows.getChildAt(position), R.id.item_value));
	}

	/** Opens the row's dictionary picker, taps the value and hands the pick back to the form. */
	private static void pickDict(Activity form, DataListView rows, int position, String value) {
		rows.performItemClick(rows.getChildAt(position), position, 0);
		// The row starts its picker for a result, and the picker is built from that intent.
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		CheckDictActivity picker = Robolectric.buildActivity(CheckDictActivity.class, started.intent).setup().get();
		DataListView values = picker.findViewById(R.id.check_dict);
		// Waits until every value has a laid-out row, so the scan below sees them all.
		StandInApp.waitUntil("the dictionary", () -> values.getDataCount() > 0 && values.getChildCount() == values.getDataCount());
		// Clicks every row whose text equals the value, without stopping at the first.
		for (int i = 0; i < values.getChildCount(); i++) {
			if (value.equals(text(values.getChildAt(i), R.id.item_value))) {
				values.performItemClick(values.getChildAt(i), i, 0);
			}
		}
		// The picker's result goes back to the form, and the idle lets the form fill the row.
		shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(value, text(rows.getChildAt(position), R.id.item_value));
	}

	private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> cls) {
		// Takes the next intent started from the given activity, fails if there is none or it
		// names another class, and builds that activity through setup.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		return controller(from, cls).get();
	}

	/** The terms and the submit button show a moment after the product has loaded. */
	private static void assertBottomBarShown(Activity form) {
		// Moves the main looper 200 ms on so that the delayed bar can appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, form.findViewById(R.id.new_insurance_bottom_layout).getVisibility());
	}

	private static void assertStarted(Activity from, Class<?> cls) {
		// Checks only the class of the next started intent, without building the activity.
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** The text of the alert just opened (Tips.showAlert starts the dialog activity). */
	private static String alert(Activity from) {
		// Idles first so the alert has been started, then requires the next started activity to be
		// the dialog and returns its content extra.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no alert", intent);
		assertEquals(BaseDialogActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("content");
	}

}
