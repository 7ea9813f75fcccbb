/*
 * Rounds doubles half-up and formats them for display. Each value goes through BigDecimal built
 * from Double.toString, so the shown decimal text is rounded rather than the binary value. The
 * string formatters share format(), which uses US symbols so the decimal point is always "."; NaN
 * and infinity skip BigDecimal.
 */
package com.elnevex.hxj.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字格式化
 */
public class MathFormat {

	/**
	 * 保留两位小数，如 120 -> "120.00"
	 */
	public static String formatDouble(double value) {
		return format("0.00", value);
	}

	/**
	 * 四舍五入保留 scale 位小数，如 (1, 4.25) -> 4.3
	 */
	public static double formatDouble(int scale, double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// Double.toString gives "4.25" exactly, so scale 1 with HALF_UP yields 4.3 instead of the
		// 4.2 a binary-based rounding could give.
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 千分位，保留两位小数，如 1234567.8 -> "1,234,567.80"
	 */
	public static String formatMicrometer(double value) {
		return format("#,##0.00", value);
	}

	private static String format(String pattern, double value) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return df.format(value);
		}
		// 按十进制数值四舍五入（1.005 -> "1.01"）
		return df.format(new BigDecimal(Double.toString(value)));
	}
}
