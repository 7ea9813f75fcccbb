/*
 * Builds one project group for a position from JSON. It merges the first "standard" entry with
 * every "additional" entry into configList and preselects the first of them. materialSelectedItem
 * is what MaterialPositionItem reads when totalling extra money. The valuation is not parsed and
 * keeps its default of "1".
 */
package com.elnevex.hxj.view.my.fitmentorder.model;

import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialGroupItem implements BaseItem,Serializable{

	private String position;// 位置
	private String groups;// 工程分组
	
	private String valuation = "1";// 计价选型：1，默认平方为单位，2.则为套为单位
	
	private MaterialItem materialSelectedItem;
	
	private List<MaterialItem> configList;// 标准配置和增减配置合并后的配置
	
	/**
	 * position comes from the caller, not from obj.
	 */
	public MaterialGroupItem(JSONObject obj, String position) {
		this.position = position;
		groups = obj.optString("groups");
		
		try {
			configList = new ArrayList<MaterialItem>();
			if (JsonUtils.isExistObj(obj, "standard")) {
				JSONArray stAry = new JSONArray(obj.optString("standard"));
				if (stAry != null && stAry.length() > 0) {
					// Only index 0 of "standard" is taken. With three standard and two additional
					// entries, configList is standard[0], additional[0], additional[1], and
					// standard[0] is selected.
					for (int i = 0; i < 1; i++) {
						MaterialItem materialItem = new MaterialItem(stAry.optJSONObject(i));
						configList.add(materialItem);
					}
				}
			}

			if (JsonUtils.isExistObj(obj, "additional")) {
				JSONArray addAry = new JSONArray(obj.optString("additional"));
				if (addAry != null && addAry.length() > 0) {
					for (int j = 0; j < addAry.length(); j++) {
						MaterialItem materialItem = new MaterialItem(addAry.optJSONObject(j));
						configList.add(materialItem);
					}
				}
			}
			
			// If "standard" is empty, the first additional entry is selected. If both are empty,
			// or a JSONException skips this step, materialSelectedItem stays null even when
			// configList already has entries.
			if (configList.size() > 0) {
				configList.get(0).setSelected(true);
				materialSelectedItem = configList.get(0);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public MaterialItem getMaterialSelectedItem() {
		return materialSelectedItem;
	}

	public void setMaterialSelectedItem(MaterialItem materialSelectedItem) {
		this.materialSelectedItem = materialSelectedItem;
	}

	public List<MaterialItem> getConfigList() {
		return configList;
	}

	public void setConfigList(List<MaterialItem> configList) {
		this.configList = configList;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getValuation() {
		return valuation;
	}

	public void setValuation(String valuation) {
		this.valuation = valuation;
	}
	
}
