/*
 * Holds one project group parsed from a JSON object; a missing groupId or groupName key becomes an
 * empty string through optString.
 */
package com.elnevex.hxj.im.groupchat.model;

import org.json.JSONObject;

/**
 * 我的项目群组（QUERY_GROUP 的 projectGroup 中的一项）
 */
public class GroupItem {
	private String groupId;
	private String groupName;

	public GroupItem(JSONObject obj) {
		groupId = obj.optString("groupId");
		groupName = obj.optString("groupName");
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
