package com.zalvoria.app_student.pages.mine.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.mine.MineKit;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class ChildrenTest {
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private ChildrenHomeActivity mHome;

	@Before
	public void openMyChildren() {
		MineKit.appSettings();
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
		ChildrenHomeActivity.showMyChildrenList(tab);
		mHome = app.openStarted(ChildrenHomeActivity.class);
	}

	@Test
	public void addsAChildInTheWizardSkippingSchoolAndAgency() {
		((TopTitleView) mHome.findViewById(R.id.top_title_view)).getRightImageButton().performClick();
		ChildAddFormActivity add = app.openStarted(ChildAddFormActivity.class);
		ListView form = (ListView) add.findViewById(R.id.modify_children_listview);
		((EditText) MineKit.row(form, 3, 1).findViewById(R.id.item_edit_value)).setText("豆豆");
		MineKit.row(form, 3, 2).findViewById(R.id.radioFemale).performClick();
		MineKit.tapRow(form, 3, 0);
		MineKit.tapPopupAction(0);
		MineKit.takePhoto(add, 120);
		add.findViewById(R.id.next_button).performClick();
		AppTestSupport.waitFor("the child is created", add::isFinishing);

		ChildBasicInfoFormActivity basic = app.openStarted(ChildBasicInfoFormActivity.class);
		MineKit.waitWithClock("the skip button", () -> basic.findViewById(R.id.jump_button).isShown());
		basic.findViewById(R.id.jump_button).performClick();
		ChildSchoolFormActivity school = app.openStarted(ChildSchoolFormActivity.class);
		school.findViewById(R.id.jump_button).performClick();
		ChildAgencyFormActivity agency = app.openStarted(ChildAgencyFormActivity.class);
		agency.findViewById(R.id.jump_button).performClick();
		assertTrue(agency.isFinishing());

		Map<String, Object> child = app.server().getDb().rows("children").get(0);
		assertEquals("豆豆", child.get("nickName"));
		assertEquals("2", child.get("sex"));
		assertTrue(String.valueOf(child.get("headImgUrl")).startsWith("/files/"));
		ChildrenHomeActivity.showMyChildrenList(mHome);
		ChildrenHomeActivity again = app.openStarted(ChildrenHomeActivity.class);
		ListView list = (ListView) again.findViewById(R.id.children_list);
		assertEquals("豆豆", ((TextView) MineKit.row(list, 1, 0).findViewById(R.id.item_nickname)).getText().toString());
	}
}
