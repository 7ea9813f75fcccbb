/*
 * Shows a dialog of year, month and day wheels that starts at the date already in the text view or
 * at today. On confirm, it writes the picked date back into the text view and calls an optional
 * listener. Each wheel index maps straight to a value: year is 1900 + index, the month index is
 * the Calendar month, and the day is index + 1. A listener on the year and month wheels rebuilds
 * the day wheel so its length matches the chosen month.
 */
package com.elnevex.hxj.view.custom.timepick;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnevex.hxj.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择对话框：年、月、日三个滚轮。确定后把日期写进TextView，再回调OnConfirmListener。
 * type为精度，调用方都用3（到日）。
 */
public class TimePick {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR_AFTER_NOW = 20; // 可选到今年之后的年数

	public static void showDateTime(Activity activity, TextView textView, int type) {
		showDateTime(activity, textView, type, null);
	}

	public static void showDateTime(Activity activity, final TextView textView, int type,
			final OnConfirmListener listener) {
		final SimpleDateFormat sdf = getDateFormat(type);
		// 文本框里已有日期时从该日期开始，否则从今天开始
		final Calendar calendar = Calendar.getInstance();
		String text = textView.getText().toString();
		// Empty text keeps today. Text that doesn't parse is logged and also keeps today.
		if (text.length() > 0) {
			try {
				Date date = sdf.parse(text);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		final int endYear = Calendar.getInstance().get(Calendar.YEAR) + END_YEAR_AFTER_NOW;

		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		dialog.setContentView(R.layout.time_pick_dialog);
		final WheelView yearWheel = (WheelView) dialog.findViewById(R.id.yearWheel);
		final WheelView monthWheel = (WheelView) dialog.findViewById(R.id.monthWheel);
		final WheelView dayWheel = (WheelView) dialog.findViewById(R.id.dayWheel);

		yearWheel.setAdapter(new NumericWheelAdapter(START_YEAR,
				Math.max(endYear, calendar.get(Calendar.YEAR)), "%d年"));
		yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d月"));
		monthWheel.setCyclic(true);
		// Calendar.MONTH is zero-based, matching the wheel index, so January is index 0 and shows
		// as 01.
		monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		dayWheel.setCyclic(true);
		// The day wheel has no adapter until updateDays builds one for the chosen year and month,
		// so this call must come before the day is set.
		updateDays(yearWheel, monthWheel, dayWheel);
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// 年、月变化时更新当月天数
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearWheel, monthWheel, dayWheel);
			}
		};
		// The listeners are added after the initial positions are set, so the setup above doesn't
		// trigger them.
		yearWheel.addChangingListener(changedListener);
		monthWheel.addChangingListener(changedListener);

		Button confirmBtn = (Button) dialog.findViewById(R.id.timePickConfirmBtn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.timePickCancelBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar selected = Calendar.getInstance();
				// clear() zeroes the time fields, so only the three wheel values define the date.
				selected.clear();
				// Year index 100 is 2000, month index 1 is February, and day index 27 is the 28th.
				selected.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
						dayWheel.getCurrentItem() + 1);
				textView.setText(sdf.format(selected.getTime()));
				dialog.dismiss();
				// The listener runs only on confirm, after the text view has been updated; cancel
				// never calls it.
				if (listener != null) {
					listener.onListener();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 按所选年月设置日滚轮的天数，当前日超出时落到月末
	 */
	private static void updateDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		// Reads the month length from a calendar set to the first of the chosen month, so February
		// in a leap year gives 29.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// setAdapter doesn't reset currentItem, so the old day index is read first and then
		// clamped; for example, index 30 (the 31st) becomes 28 when the month has 29 days.
		int currentDay = dayWheel.getCurrentItem();
		dayWheel.setAdapter(new NumericWheelAdapter(1, maxDays, "%02d日"));
		dayWheel.setCurrentItem(Math.min(currentDay, maxDays - 1));
	}

	/**
	 * 日期格式(yyyy-MM-dd)
	 */
	public static SimpleDateFormat getDateFormat(int type) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	}

	public interface OnConfirmListener {
		void onListener();
	}
}
