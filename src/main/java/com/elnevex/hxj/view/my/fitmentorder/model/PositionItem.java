/*
 * Pairs a part code and name from JSON with a selection flag that FilterPositionDialog toggles and
 * restores.
 */
package com.elnevex.hxj.view.my.fitmentorder.model;

import com.elnevex.hxj.model.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 装修部位（getPartMap的一行）：id为部位编码（1001...），name为部位名称；isSelected是界面上的选中状态。
 */
public class PositionItem implements BaseItem, Serializable {

	private String id;// 部位编码
	private String name;// 部位名称
	/**
	 * Not read from JSON; it starts false and is included when the object is serialized.
	 */
	private boolean isSelected;

	public PositionItem(JSONObject obj) {
		id = obj.optString("id");
		name = obj.optString("name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
