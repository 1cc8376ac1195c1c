/*
 * Checks two pickers and the strings they hand back when confirmed unchanged. One is a date dialog
 * that opens a set number of years back and is capped at today, returning yyyy-MM-dd. The other is
 * a popup in time-only mode that returns the HH:mm time it was opened with.
 */
package com.zalvoria.libsv2.page.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class DatePickersTest {

	@Test
	public void birthdayPickerOpensYearsBackAndStopsAtToday() {
		// The insured person form asks for a birthday this way.
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] picked = {null};
		DatePickerDialog picker = DatePickerDialog.buildDatePicker(form, "选择日期", date -> picked[0] = date);
		// Opens the dialog 8 years before today. The next line then sets today as the latest date
		// that can be picked.
		picker.showPastYears(8);
		picker.setMaxDateIsToday();

		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker datePicker = dialog.getDatePicker();
		// The cap is today as the dialog had it, so it is never later than the clock read here.
		assertTrue(datePicker.getMaxDate() <= System.currentTimeMillis());
		// Confirming without touching the picker hands back the date it opened on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the callback that fills picked[0] has run.
		shadowOf(Looper.getMainLooper()).idle();

		// today as the picker had it when it opened (its limit), not the clock now
		Calendar expected = Calendar.getInstance();
		// Rebuilds the opening date from the cap. For example, a cap on some day of year Y gives
		// that same day in year Y minus 8, formatted yyyy-MM-dd.
		expected.setTimeInMillis(datePicker.getMaxDate());
		expected.add(Calendar.YEAR, -8);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expected.getTime()), picked[0]);
	}

	@Test
	public void timeOfDayPickerHandsBackHoursAndMinutes() {
		// The do-not-disturb form picks a start time, opening at the stored one.
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] picked = {null};
		// MODE_TIME opens the popup at the given time, 22:30, and shows only the time part.
		new DayAndTimePickDialogUtil(form, DayAndTimePickDialogUtil.MODE_TIME, "22:30", time -> picked[0] = time)
				.showPopup(form.getWindow().getDecorView());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// In time mode the date picker is GONE.
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.date_picker).getVisibility());

		popup.getContentView().findViewById(R.id.popup_ok).performClick();
		// Confirming unchanged returns the same hours and minutes string it was given.
		assertEquals("22:30", picked[0]);
	}
}
