/*
 * Compares two date strings that share one pattern.
 */
package com.elnevex.hxj.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	/**
	 * 按 pattern 解析两个日期，第二个日期晚于第一个时返回 true；相同、更早或无法解析时返回 false
	 */
	public static boolean compareTwoDays(String first, String second, String pattern) {
		if (StringUtil.isEmpty(first) || StringUtil.isEmpty(second)) {
			return false;
		}
		try {
			// A new formatter per call, since SimpleDateFormat is not thread-safe; non-lenient
			// parsing makes out-of-range fields such as month 13 fail instead of rolling over.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
			sdf.setLenient(false);
			Date firstDate = sdf.parse(first);
			Date secondDate = sdf.parse(second);
			return secondDate.after(firstDate);
		} catch (Exception e) {
			MyLog.e("compareTwoDays error:" + e.getMessage());
			return false;
		}
	}
}
