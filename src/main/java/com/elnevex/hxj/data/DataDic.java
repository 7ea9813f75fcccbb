/*
 * Two lookup tables keyed by the grade strings "1" to "5": one gives a display label, the other a
 * star value equal to the grade number. Any other key returns null from get.
 */
package com.elnevex.hxj.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据字典
 */
public class DataDic {
	/** 等级（"1"~"5"）对应的文字 */
	public static final Map<String, String> TEXT_GRADE = new HashMap<String, String>();
	/** 等级（"1"~"5"）对应的星级 */
	public static final Map<String, Float> GRADE = new HashMap<String, Float>();

	static {
		TEXT_GRADE.put("1", "一级");
		TEXT_GRADE.put("2", "二级");
		TEXT_GRADE.put("3", "三级");
		TEXT_GRADE.put("4", "四级");
		TEXT_GRADE.put("5", "五级");

		GRADE.put("1", 1f);
		GRADE.put("2", 2f);
		GRADE.put("3", 3f);
		GRADE.put("4", 4f);
		GRADE.put("5", 5f);
	}
}
