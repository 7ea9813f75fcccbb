/*
 * Keeps one shared instance that stores chat group records (id, name and url) in the im_group_info
 * table, inserting or updating by group_id and deleting by group_id. The first getInstance call
 * fixes the static database manager from its context; later calls return the same instance and
 * ignore their context.
 */
package com.elnevex.hxj.im.manager;

import android.content.ContentValues;
import android.content.Context;

import com.elnevex.hxj.db.DBManager;
import com.elnevex.hxj.db.SQLiteTemplate;
import com.elnevex.hxj.im.model.RecMessageItem;

public class GroupInfoManager {
	private static GroupInfoManager groupInfoManager = null;
	private static DBManager manager = null;

	private GroupInfoManager(Context context) {
		manager = DBManager.getInstance(context);
	}

	public static GroupInfoManager getInstance(Context context) {
		if (groupInfoManager == null) {
			groupInfoManager = new GroupInfoManager(context);
		}
		return groupInfoManager;
	}

	/**
	 * 保存群组信息
	 * 
	 */
	public long saveGroupInfo(RecMessageItem msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("group_id", msg.getGroupId());
		contentValues.put("group_name", msg.getGroupName());
		contentValues.put("group_url", msg.getGroupUrl());
		// 已存在该groupId则更新，否则插入
		long influencesRows = 0;
		// isExistsByField yields a Boolean object, so a null result counts as absent and leads to
		// an insert; only a non-null true leads to an update of the existing row.
		if (st.isExistsByField("im_group_info", "group_id", msg.getGroupId()) != null
				&& st.isExistsByField("im_group_info", "group_id", msg.getGroupId())) {
			influencesRows = st.update("im_group_info", contentValues,
					"group_id=?", new String[] { msg.getGroupId() });
		} else {
			influencesRows = st.insert("im_group_info", contentValues);
		}
		return influencesRows;
	}

	/**
	 * 删除群组信息
	 * 
	 */
	public int delGroupInfo(String groupId) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Returns 0 without touching the table when the group is not found or the check gives
		// null; otherwise returns the result of deleteByField.
		return st.isExistsByField("im_group_info", "group_id", groupId) != null
				&& st.isExistsByField("im_group_info", "group_id", groupId)? st.deleteByField("im_group_info",
				"group_id", groupId) : 0;
	}
	
}
