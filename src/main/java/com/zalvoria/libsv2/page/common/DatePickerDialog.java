package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.widget.DatePicker;

import com.zalvoria.libsv1.misc.StrUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date picker dialog that hands the picked date back as "yyyy-MM-dd".
 */
public class DatePickerDialog {

	public interface OnCustomDialogListener {
		void back(String date);
	}

	private final Activity					mActivity;
	private final String					mTitle;
	private final OnCustomDialogListener	mListener;
	/**
	 * Null until the first show; the limit flags are kept so limits set earlier still apply then.
	 */
	private android.app.DatePickerDialog	mDialog;
	/**
	 * The limit flags are never cleared, so every later show keeps them.
	 */
	private boolean							mMaxIsToday	= false;
	private boolean							mMinIsToday	= false;

	private DatePickerDialog(Activity activity, String title, OnCustomDialogListener listener) {
		mActivity = activity;
		mTitle = title;
		mListener = listener;
	}

	public static DatePickerDialog buildDatePicker(Activity activity, String title, OnCustomDialogListener listener) {
		return new DatePickerDialog(activity, title, listener);
	}

	/**
	 * Opens on today's date less the given number of years.
	 */
	public void showPastYears(int years) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add adjusts the day when needed, so 29 February less one year gives 28
		// February.
		calendar.add(Calendar.YEAR, -years);
		show(calendar);
	}

	/**
	 * Opens on today's date less the given number of days.
	 */
	public void showPastDay(int days) {
		Calendar calendar = Calendar.getInstance();
		// Crosses month and year boundaries as needed.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		show(calendar);
	}

	/**
	 * Opens on the given date; one that can't be read opens on today.
	 */
	public void showStrDate(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// A null result or a thrown parse error both leave today.
			Date parsed = StrUtil.toDate(date);
			if (parsed != null) {
				calendar.setTime(parsed);
			}
		} catch (Throwable e) {
		}
		show(calendar);
	}

	/**
	 * No later date can be picked; may be called before or after the dialog is shown.
	 */
	public void setMaxDateIsToday() {
		mMaxIsToday = true;
		applyLimits();
	}

	/**
	 * No earlier date can be picked; may be called before or after the dialog is shown.
	 */
	public void setMinDateIsToday() {
		mMinIsToday = true;
		applyLimits();
	}

	private void show(Calendar calendar) {
		mDialog = new android.app.DatePickerDialog(mActivity, new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				if (mListener != null) {
					// The picker's month is 0-based, so 0 becomes "01". Locale.US keeps the digits
					// ASCII.
					mListener.back(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		if (mTitle != null) {
			mDialog.setTitle(mTitle);
		}
		// Applied before show, so the first frame already respects the limits. Setting both limits
		// leaves only today.
		applyLimits();
		mDialog.show();
	}

	private void applyLimits() {
		if (mDialog == null) {
			return;
		}
		DatePicker picker = mDialog.getDatePicker();
		if (mMaxIsToday) {
			// The current moment, so today itself stays pickable.
			picker.setMaxDate(System.currentTimeMillis());
		}
		if (mMinIsToday) {
			// Today's midnight: the picker holds its date at midnight, and a later limit throws.
			Calendar today = Calendar.getInstance();
			today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			today.set(Calendar.MILLISECOND, 0);
			picker.setMinDate(today.getTimeInMillis());
		}
	}
}
