/*
 * Parses one JSON object into a city name and its list of area names, plus a selection flag that
 * only the app sets.
 */
package com.elnevex.hxj.view.home.cityarea.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getArea的一行：城市名("city")和它的区域名("area"数组)；selected为左侧列表的选中状态
 */
public class CityAreaItem {

	private String city;
	private List<String> areaList = new ArrayList<String>();
	private boolean selected;

	public CityAreaItem(JSONObject obj) {
		// optString returns an empty string when "city" is missing.
		city = obj.optString("city");
		JSONArray array = obj.optJSONArray("area");
		// A missing or non-array "area" leaves the list empty; each entry is read as a string
		// through optString.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				areaList.add(array.optString(i));
			}
		}
	}

	public String getCity() {
		return city;
	}

	public List<String> getAreaList() {
		return areaList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
