/*
 * Formats a date relative to today. daysBeforeToday cuts both calendars to midnight and steps the
 * date forward one day at a time, counting at most three steps. A count of 0 to 2 picks a day word
 * that replaces '#' in the short pattern. A future date gets -1, and an older date gets 3. Both
 * fall to the full pattern.
 */
package com.elnevex.hxj.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 友好的日期显示：今天、昨天、前天的时间用 format（'#' 换成 今天/昨天/前天），其余用 fullFormat。
 * 构造时传入的 context 未使用（格式都由参数给出）。
 */
public class PrettyDateFormat {
	private static final String[] DAY_NAMES = { "今天", "昨天", "前天" };

	private String format;
	private String fullFormat;

	public PrettyDateFormat(String format, String fullFormat, Context context) {
		this.format = format;
		this.fullFormat = fullFormat;
	}

	public String format(Date date) {
		int days = daysBeforeToday(date);
		if (days >= 0 && days < DAY_NAMES.length) {
			// '#' 换成带引号的文字，其余部分按日期格式输出
			String pattern = format.replace("#", "'" + DAY_NAMES[days] + "'");
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat(fullFormat, Locale.getDefault()).format(date);
	}

	/**
	 * 距今天的天数：0 今天，1 昨天，负数为将来
	 */
	private int daysBeforeToday(Date date) {
		Calendar today = Calendar.getInstance();
		setStartOfDay(today);
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		setStartOfDay(day);
		int days = 0;
		if (day.after(today)) {
			return -1;
		}
		// The cap of 3 is one past the last day name. A date a week ago stops at 3 and uses
		// fullFormat, and the loop never runs more than three times.
		while (day.before(today) && days < DAY_NAMES.length) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			days++;
		}
		return days;
	}

	private void setStartOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
