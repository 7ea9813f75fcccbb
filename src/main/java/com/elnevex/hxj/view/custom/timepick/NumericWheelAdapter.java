/*
 * Supplies the integers from minValue to maxValue, inclusive, as strings formatted with format,
 * one per wheel row.
 */
package com.elnevex.hxj.view.custom.timepick;

/**
 * 连续整数的滚轮适配器，按format显示，如"%02d月"
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Indexes outside the range return null.
		if (index >= 0 && index < getItemsCount()) {
			return String.format(format, minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Takes the wider of the two formatted end values; for example, 99 and 100 with "%d" give
		// 3.
		return Math.max(String.format(format, maxValue).length(),
				String.format(format, minValue).length());
	}
}
