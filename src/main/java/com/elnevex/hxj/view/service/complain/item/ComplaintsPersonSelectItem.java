/*
 * Holds one person for the selection list: an id, a display name, an avatar URL and a selected
 * flag. Fields come either from setters or from a JSON object whose "id", "realname" and
 * "headimage" keys are read with optString, so missing keys do not throw.
 */
package com.elnevex.hxj.view.service.complain.item;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

public class ComplaintsPersonSelectItem implements BaseItem {

	private String personId, personName;
	private String personAvatarUrl;

	/**
	 * Never read from JSON, so it stays false until setSelected is called; the adapter reads it to
	 * check the row's box.
	 */
	private boolean isSelected;

	public ComplaintsPersonSelectItem() {
		super();
	}

	/**
	 * Only the three text fields are filled here; the selection flag keeps its default.
	 */
	public ComplaintsPersonSelectItem(JSONObject obj) {
		personId = obj.optString("id");
		personName = obj.optString("realname");
		personAvatarUrl = obj.optString("headimage");
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonAvatarUrl() {
		return personAvatarUrl;
	}

	public void setPersonAvatarUrl(String personAvatarUrl) {
		this.personAvatarUrl = personAvatarUrl;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
