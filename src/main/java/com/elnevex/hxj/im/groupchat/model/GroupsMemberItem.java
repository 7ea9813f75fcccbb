/*
 * Holds one group member: an id, a display name, an avatar URL, an optional drawable resource id
 * for the avatar and a selection flag. The JSON constructor fills the id, name and URL from one
 * server row.
 */
package com.elnevex.hxj.im.groupchat.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

public class GroupsMemberItem implements BaseItem {
	// 成员ID
	private String memberId;
	// 成员头像地址
	private String memberAvatarUrl;
	/**
	 * Resource id of a local avatar image. It is 0 unless set, and GroupsMemberAdapter uses it
	 * only when it is positive.
	 */
	private int memberAvatarId;
	// 成员名称
	private String memberName;
	private boolean isSelected;

	public GroupsMemberItem() {

	}
	
	/**
	 * Reads the keys id, headimage and realname with optString, so missing keys do not throw. The
	 * avatar id and selection flag keep their defaults.
	 */
	public GroupsMemberItem(JSONObject obj) {
		this.memberId = obj.optString("id");
		this.memberAvatarUrl = obj.optString("headimage");
		this.memberName = obj.optString("realname");
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberAvatarUrl() {
		return memberAvatarUrl;
	}

	public void setMemberAvatarUrl(String memberAvatarUrl) {
		this.memberAvatarUrl = memberAvatarUrl;
	}

	public int getMemberAvatarId() {
		return memberAvatarId;
	}

	public void setMemberAvatarId(int memberAvatarId) {
		this.memberAvatarId = memberAvatarId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
