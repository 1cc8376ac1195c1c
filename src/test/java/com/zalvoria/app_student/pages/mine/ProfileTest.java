/*
 * Edits the seed parent's basic info from the Mine tab. Each save tap while a field is missing
 * raises a dialog naming the first missing one, in the order real name, birthday, sex, community,
 * and the test fills them in that order. A head photo is then added, and the saved values are read
 * back from the server's record for user 132.
 */
package com.zalvoria.app_student.pages.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
/** A tall screen, so all eight rows of the form show at once. */
@Config(qualifiers = "h1000dp")
public class ProfileTest {
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	@Test
	public void editsMyBasicInfoWithANewHeadPhotoRefusingMissingFields() {
		// The seed parent's real name is 王丽, so the form starts filled in.
		Activity home = MineKit.openMine(app);
		TextView name = (TextView) home.findViewById(R.id.user_name);
		AppTestSupport.waitFor("my header", () -> "小明妈妈".equals(name.getText().toString()));
		assertEquals("手机: " + AppTestSupport.PARENT, ((TextView) home.findViewById(R.id.user_phone)).getText().toString());
		home.findViewById(R.id.mine_btn_user_info).performClick();
		MineModifyBasicInfoActivity form = app.openStarted(MineModifyBasicInfoActivity.class);
		ListView rows = (ListView) form.findViewById(R.id.policy_info_list);
		// row(rows, 8, 3) gives the form's fourth row, the real name field.
		EditText realName = (EditText) AppTestSupport.row(rows, 8, 3).findViewById(R.id.item_edit_value);
		assertEquals("王丽", realName.getText().toString());
		TopTitleView title = (TopTitleView) form.findViewById(R.id.top_title_view);

		realName.setText("");
		// Idling lets the text change reach the form before the save tap reads it.
		AppTestSupport.idle();
		title.getRightButton().performClick();
		// answerDialog returns the dialog's message; the emptied name is the first field refused.
		assertEquals(form.getString(R.string.user_realname_hint), app.answerDialog());
		realName.setText("王丽华");
		AppTestSupport.idle();
		title.getRightButton().performClick();
		assertEquals(form.getString(R.string.user_birthday_hint), app.answerDialog());

		AppTestSupport.tapRow(rows, 8, 5);
		android.app.DatePickerDialog birthday = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker is set to 2099-01-01, but the saved birthday is later expected to equal
		// today's date.
		birthday.updateDate(2099, 0, 1);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		title.getRightButton().performClick();
		assertEquals(form.getString(R.string.user_sex_hint), app.answerDialog());
		// The female radio button is saved as sex "2".
		AppTestSupport.row(rows, 8, 4).findViewById(R.id.radioFemale).performClick();
		title.getRightButton().performClick();
		assertEquals(form.getString(R.string.user_community_hint), app.answerDialog());

		AppTestSupport.tapRow(rows, 8, 6);
		// pickPlace types 张江 and takes the first match, stored as 张江花园.
		MineKit.pickPlace(app, form, "张江");
		AppTestSupport.tapRow(rows, 8, 1);
		// The photo row's popup action 0 leads to the camera, and takePhoto answers it.
		AppTestSupport.tapPopupAction(0);
		AppTestSupport.takePhoto(form, 200);
		title.getRightButton().performClick();
		AppTestSupport.waitFor("the profile saved", form::isFinishing);

		Map<String, Object> me = app.server().getDb().get("132");
		assertEquals("王丽华", me.get("realName"));
		assertEquals("2", me.get("sex"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), me.get("birthdayStr"));
		assertEquals("张江花园", me.get("community"));
		// The head photo is uploaded, and its stored URL begins with /files/.
		assertTrue(String.valueOf(me.get("headImgUrl")).startsWith("/files/"));
	}
}
