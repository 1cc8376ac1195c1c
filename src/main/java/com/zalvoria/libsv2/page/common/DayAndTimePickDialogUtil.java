/*
 * Shows a bottom PopupWindow holding a DatePicker and a 24-hour TimePicker, and hides the one the
 * mode leaves out. Both pickers start from initCalendar. On OK, the pickers' values are formatted
 * and the string for the mode goes to the callback; Cancel only dismisses. A mode other than the
 * three constants shows both pickers and returns date and time.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.zalvoria.libsv1.misc.StrUtil;
import com.zalvoria.libsv2.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom popup picking a date (mode 1, "yyyy-MM-dd"), a time of day (mode 2, "HH:mm") or both
 * (mode 3, "yyyy-MM-dd HH:mm", the default).
 */
public class DayAndTimePickDialogUtil {
	public static final int	MODE_DATE		= 1;
	public static final int	MODE_TIME		= 2;
	public static final int	MODE_DATE_TIME	= 3;

	/**
	 * Receives the formatted string only when OK is tapped, never on cancel.
	 */
	public interface GetDateTime {
		void getStingTime(String strDate);
	}

	private final Activity		mActivity;
	private final int			mMode;
	private final String		mInitText;
	private final GetDateTime	mCallBack;

	public DayAndTimePickDialogUtil(Activity activity, GetDateTime callBack) {
		this(activity, MODE_DATE_TIME, null, callBack);
	}

	public DayAndTimePickDialogUtil(Activity activity, int mode, GetDateTime callBack) {
		this(activity, mode, null, callBack);
	}

	/**
	 * initText should be in the mode's own format, and may be null to start at now.
	 */
	public DayAndTimePickDialogUtil(Activity activity, int mode, String initText, GetDateTime callBack) {
		mActivity = activity;
		mMode = mode;
		mInitText = initText;
		mCallBack = callBack;
	}

	/**
	 * Opens at the initial value, or now when there is none.
	 */
	public void showPopup(View parent) {
		View content = LayoutInflater.from(mActivity).inflate(R.layout.day_and_time_pick_popup, null);
		final DatePicker datePicker = (DatePicker) content.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) content.findViewById(R.id.time_picker);
		// The 24-hour view keeps the hour in 0–23, matching the "HH" in the output.
		timePicker.setIs24HourView(true);

		Calendar calendar = initCalendar();
		// No change listener is needed, because the values are read only when OK is tapped.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// A hidden picker still holds a value, but the callback string leaves it out.
		datePicker.setVisibility(mMode == MODE_TIME ? View.GONE : View.VISIBLE);
		timePicker.setVisibility(mMode == MODE_DATE ? View.GONE : View.VISIBLE);

		// The popup is focusable, so it takes key events while open.
		final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background is set because PopupWindow needs a background to dismiss on
		// outside touches.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		content.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		content.findViewById(R.id.popup_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// DatePicker months start at 0, so month index 2 comes out as "03".
				String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth());
				String time = String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				if (mCallBack != null) {
					// Modes 1 and 2 get one part each; any other mode gets both parts joined by a
					// space.
					mCallBack.getStingTime(mMode == MODE_DATE ? date : mMode == MODE_TIME ? time : date + " " + time);
				}
			}
		});
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private Calendar initCalendar() {
		Calendar calendar = Calendar.getInstance();
		if (TextUtils.isEmpty(mInitText)) {
			return calendar;
		}
		try {
			// A time-mode value like " 9:05" trims and splits into 9 and 5. Only the hour and
			// minute change, and the date stays today. A value with no colon throws on parts[1]
			// and falls back to now.
			if (mMode == MODE_TIME) {
				String[] parts = mInitText.trim().split(":");
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
				calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
			} else {
				// Other modes depend on StrUtil.toDate, and a null result leaves the time at now.
				Date date = StrUtil.toDate(mInitText);
				if (date != null) {
					calendar.setTime(date);
				}
			}
		} catch (Throwable e) {
			// An unreadable value opens at now.
		}
		return calendar;
	}
}
