/*
 * Robolectric tests drive the child screens under Mine through the real UI. They cover adding a
 * child with the wizard, editing a child's nickname and basic info, and adding a school and a
 * tutoring agency. Each test starts from the Mine screen opened in openMine and reaches the
 * children list with openMyChildren. It then walks the screens in the order the app starts them,
 * taking each new one with app.openStarted. Results are checked on screen and in the rows the test
 * server stores, read with savedChild or from the server's tables directly.
 */
package com.zalvoria.app_student.pages.mine.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiChildren;
import com.zalvoria.app_student.pages.mine.MineKit;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	/**
	 * Mine screen opened before each test; openMyChildren starts from it, so every call opens a
	 * new children list.
	 */
	private Activity mMine;

	@Before
	public void openMine() {
		mMine = MineKit.openMine(app);
	}

	private ChildrenHomeActivity openMyChildren() {
		return MineKit.openFromMine(app, mMine, "我的宝宝", ChildrenHomeActivity.class);
	}

	@Test
	public void addsAChildInTheWizardSkippingSchoolAndAgency() {
		ChildrenHomeActivity children = openMyChildren();
		ListView none = (ListView) children.findViewById(R.id.children_list);
		// With no child, the list holds one placeholder row whose item_text carries the add hint;
		// waiting for it also lets the list finish loading before the add button is tapped.
		AppTestSupport.waitFor("no child yet", () -> "点击右上角的按钮，添加宝宝信息。".equals(AppTestSupport.text(none.getChildAt(0), R.id.item_text)));
		((TopTitleView) children.findViewById(R.id.top_title_view)).getRightImageButton().performClick();
		// The add form is the first of four wizard screens: add, basic info, school, agency.
		ChildAddFormActivity add = app.openStarted(ChildAddFormActivity.class);
		ListView form = (ListView) add.findViewById(R.id.modify_children_listview);
		((EditText) AppTestSupport.row(form, 3, 1).findViewById(R.id.item_edit_value)).setText("豆豆");
		// Female is picked here, and the server row below shows it saved as sex "2".
		AppTestSupport.row(form, 3, 2).findViewById(R.id.radioFemale).performClick();
		// Tapping the form's first row opens a popup, and its first action leads to the photo
		// taken next.
		AppTestSupport.tapRow(form, 3, 0);
		AppTestSupport.tapPopupAction(0);
		AppTestSupport.takePhoto(add, 120);
		add.findViewById(R.id.next_button).performClick();
		// Next creates the child; the basic info screen is only taken after the add form has
		// finished, so the wizard's steps stay in order.
		AppTestSupport.waitFor("the child is created", add::isFinishing);

		ChildBasicInfoFormActivity basic = app.openStarted(ChildBasicInfoFormActivity.class);
		// The skip button is not shown at once, so the test waits for it before tapping.
		AppTestSupport.waitWithClock("the skip button", () -> basic.findViewById(R.id.jump_button).isShown());
		basic.findViewById(R.id.jump_button).performClick();
		ChildSchoolFormActivity school = app.openStarted(ChildSchoolFormActivity.class);
		school.findViewById(R.id.jump_button).performClick();
		ChildAgencyFormActivity agency = app.openStarted(ChildAgencyFormActivity.class);
		// Skipping the agency is the last wizard step, so the agency screen finishes at once.
		agency.findViewById(R.id.jump_button).performClick();
		assertTrue(agency.isFinishing());

		// The server's row is checked for each wizard field: the nickname typed, the sex picked,
		// and the photo, stored as a path under /files/.
		Map<String, Object> child = app.server().getDb().rows("children").get(0);
		assertEquals("豆豆", child.get("nickName"));
		assertEquals("2", child.get("sex"));
		assertTrue(String.valueOf(child.get("headImgUrl")).startsWith("/files/"));
		// A list opened after the wizard shows the new child in its first row.
		ListView list = (ListView) openMyChildren().findViewById(R.id.children_list);
		assertEquals("豆豆", ((TextView) AppTestSupport.row(list, 1, 0).findViewById(R.id.item_nickname)).getText().toString());
	}

	/** A child made beforehand through the app's own call, then opened from the list. */
	private ChildActivity openChild() {
		DataItem child = new DataItem();
		child.setString("nickName", "豆豆");
		child.setString("sex", "1");
		ApiChildren.createChildren(child, null);
		// Tapping row 0 of the list opens the child just created in ChildActivity.
		AppTestSupport.tapRow((ListView) openMyChildren().findViewById(R.id.children_list), 1, 0);
		return app.openStarted(ChildActivity.class);
	}

	private Map<String, Object> savedChild() {
		// Each test here creates one child, so row 0 of the children table is the one being
		// edited.
		return app.server().getDb().rows("children").get(0);
	}

	@Test
	public void editsTheNicknameRefusingAnEmptyOne() {
		ChildActivity child = openChild();
		// Tapping the nickname opens an edit popup with an input and an OK button.
		child.findViewById(R.id.mobidy_baby_nickname).performClick();
		View popup = AppTestSupport.popupView();
		EditText input = (EditText) popup.findViewById(R.id.popup_edittext);
		input.setText("");
		// An empty nickname is refused with a dialog; the same popup and input are used again
		// below, so the refusal leaves the popup open.
		popup.findViewById(R.id.popup_ok).performClick();
		assertEquals("昵称不允许为空！", app.answerDialog());

		input.setText("糖糖");
		popup.findViewById(R.id.popup_ok).performClick();
		TextView label = (TextView) child.findViewById(R.id.baby_nickname);
		// The label is waited on before the server's row is read, so the save has gone through
		// first.
		AppTestSupport.waitFor("the new nickname", () -> "糖糖".equals(label.getText().toString()));
		assertEquals("糖糖", savedChild().get("nickName"));
	}

	@Test
	public void editsBasicInfoAndInterestsRefusingMoreThanFive() {
		ChildActivity child = openChild();
		// Row 0 of the child's list opens the basic info form.
		AppTestSupport.tapRow((ListView) child.findViewById(R.id.modify_children_listview), 3, 0);
		ChildBasicInfoFormActivity form = app.openStarted(ChildBasicInfoFormActivity.class);
		ListView rows = (ListView) form.findViewById(R.id.modify_children_listview);
		((EditText) AppTestSupport.row(rows, 7, 0).findViewById(R.id.item_edit_value)).setText("王豆豆");
		// The row at index 3 opens the relationship picker; picking row 4 there saves as
		// relationshipId 5, and relayResult hands the pick back to the form.
		AppTestSupport.tapRow(rows, 7, 3);
		com.zalvoria.libsv2.page.common.CheckDictActivity relation = app.openStarted(com.zalvoria.libsv2.page.common.CheckDictActivity.class);
		AppTestSupport.tapRow((ListView) relation.findViewById(R.id.check_dict), 6, 4);
		AppTestSupport.relayResult(form, relation);

		AppTestSupport.tapRow(rows, 7, 6);
		ChildInterestPickerActivity interests = app.openStarted(ChildInterestPickerActivity.class);
		android.widget.GridView grid = (android.widget.GridView) interests.findViewById(R.id.grid_view2);
		AppTestSupport.waitFor("the interests", () -> grid.getChildCount() == 6);
		// All six interests are tapped, one over the limit of five, so Done is refused with a
		// dialog.
		for (int i = 0; i < 6; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		TopTitleView title = (TopTitleView) interests.findViewById(R.id.top_title_view);
		title.getRightButton().performClick();
		assertEquals("最多只能选择五个兴趣！", app.answerDialog());
		// Tapping the sixth again deselects it and leaves the first five, which are saved as the
		// comma-joined ids 1,2,3,4,5.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		title.getRightButton().performClick();
		AppTestSupport.relayResult(form, interests);

		// Next saves the basic info and finishes the form; realName, relationship and interests
		// are then read back from the server.
		form.findViewById(R.id.next_button).performClick();
		AppTestSupport.waitFor("the basic info saved", form::isFinishing);
		Map<String, Object> saved = savedChild();
		assertEquals("王豆豆", saved.get("realName"));
		assertEquals("5", saved.get("relationshipId"));
		assertEquals("1,2,3,4,5", saved.get("interestId"));
	}

	@Test
	public void addsASchoolAndATutoringAgency() {
		ChildActivity child = openChild();
		ListView rows = (ListView) child.findViewById(R.id.modify_children_listview);
		// Row 1 of the child's list opens the school list, whose first row holds the add button.
		AppTestSupport.tapRow(rows, 3, 1);
		ChildListActivity schools = app.openStarted(ChildListActivity.class);
		ListView list = (ListView) schools.findViewById(R.id.modify_children_listview);
		AppTestSupport.inFirstRow(list, R.id.next_button).performClick();
		ChildSchoolFormActivity school = app.openStarted(ChildSchoolFormActivity.class);
		ListView form = (ListView) school.findViewById(R.id.modify_children_listview);
		AppTestSupport.tapRow(form, 5, 0);
		// pickPlace chooses a place by the text typed; picking 阳光 gives the school name 阳光幼儿园 that
		// is asserted below.
		MineKit.pickPlace(app, school, "阳光");
		AppTestSupport.tapRow(form, 5, 1);
		MineKit.pickPlace(app, school, "张江路");
		((EditText) AppTestSupport.row(form, 5, 4).findViewById(R.id.item_edit_value)).setText("小一班");
		AppTestSupport.idle();
		school.findViewById(R.id.next_button).performClick();
		AppTestSupport.waitFor("the school saved", school::isFinishing);

		// Back on the child screen, row 2 opens the agency list, which adds an entry the same way.
		AppTestSupport.tapRow(rows, 3, 2);
		ChildListActivity agencies = app.openStarted(ChildListActivity.class);
		AppTestSupport.inFirstRow((ListView) agencies.findViewById(R.id.modify_children_listview), R.id.next_button).performClick();
		ChildAgencyFormActivity agency = app.openStarted(ChildAgencyFormActivity.class);
		ListView agencyForm = (ListView) agency.findViewById(R.id.modify_children_listview);
		AppTestSupport.tapRow(agencyForm, 5, 0);
		MineKit.pickPlace(app, agency, "星光");
		AppTestSupport.tapRow(agencyForm, 5, 1);
		MineKit.pickPlace(app, agency, "张江路");
		agency.findViewById(R.id.next_button).performClick();
		AppTestSupport.waitFor("the agency saved", agency::isFinishing);

		// Schools and agencies share the childorgan table and are told apart by type: 2 for the
		// school and 3 for the agency, in the order they were added.
		java.util.List<Map<String, Object>> organs = app.server().getDb().rows("childorgan");
		assertEquals("阳光幼儿园", organs.get(0).get("name"));
		assertEquals("2", organs.get(0).get("type"));
		assertEquals("小一班", organs.get(0).get("className"));
		assertEquals("星光艺术培训中心", organs.get(1).get("name"));
		assertEquals("3", organs.get(1).get("type"));
	}
}
