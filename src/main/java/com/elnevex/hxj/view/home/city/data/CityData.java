/*
 * Holds a fixed table of cities and turns it into CityItem objects for the city list.
 */
package com.elnevex.hxj.view.home.city.data;

import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.view.home.city.model.CityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择用的城市列表：城市名、拼音、拼音首字母(大写)
 */
public class CityData {

	/**
	 * Each row is name, pinyin and uppercase first letter, passed to CityItem in that order. The
	 * rows are already grouped by first letter, which the header logic in CitySortAdatper depends
	 * on.
	 */
	private static final String[][] CITYS = {
			{ "北京市", "beijing", "B" }, { "长沙市", "changsha", "C" }, { "成都市", "chengdu", "C" },
			{ "重庆市", "chongqing", "C" }, { "东莞市", "dongguan", "D" }, { "佛山市", "foshan", "F" },
			{ "福州市", "fuzhou", "F" }, { "广州市", "guangzhou", "G" }, { "杭州市", "hangzhou", "H" },
			{ "惠州市", "huizhou", "H" }, { "江门市", "jiangmen", "J" }, { "南京市", "nanjing", "N" },
			{ "南宁市", "nanning", "N" }, { "清远市", "qingyuan", "Q" }, { "上海市", "shanghai", "S" },
			{ "深圳市", "shenzhen", "S" }, { "天津市", "tianjin", "T" }, { "武汉市", "wuhan", "W" },
			{ "西安市", "xian", "X" }, { "厦门市", "xiamen", "X" }, { "肇庆市", "zhaoqing", "Z" },
			{ "中山市", "zhongshan", "Z" }, { "珠海市", "zhuhai", "Z" } };

	public static List<BaseItem> getSampleCityList() {
		// A new list is built on each call, so callers can change it without affecting the table.
		List<BaseItem> list = new ArrayList<BaseItem>();
		for (String[] city : CITYS) {
			list.add(new CityItem(city[0], city[1], city[2]));
		}
		return list;
	}
}
