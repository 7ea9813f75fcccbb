/*
 * Builds one construction-progress entry from a JSON object, reading the lowercase keys "name",
 * "processbuildorder" and "worksectionid". optString returns an empty string for a missing key, so
 * the fields are never null after construction, although the setters may still replace them.
 */
package com.elnevex.hxj.view.my.fitting.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

public class FittingProgressItem implements BaseItem {
	private String name;
	private String processBuildOrder;
	private String workSectionId;

	public FittingProgressItem(JSONObject object) {
		this.name = object.optString("name");
		this.processBuildOrder = object.optString("processbuildorder");
		this.workSectionId = object.optString("worksectionid");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProcessBuildOrder() {
		return processBuildOrder;
	}

	public void setProcessBuildOrder(String processBuildOrder) {
		this.processBuildOrder = processBuildOrder;
	}

	public String getWorkSectionId() {
		return workSectionId;
	}

	public void setWorkSectionId(String workSectionId) {
		this.workSectionId = workSectionId;
	}

}
