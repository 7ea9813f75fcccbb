/*
 * Holds one work type and its grade, read from a JSON object by the fields biztypeName and grade.
 */
package com.elnevex.hxj.view.base.userinfo.item;

import com.elnevex.hxj.model.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 工种和等级，等级为 DataDic.TEXT_GRADE / DataDic.GRADE 的键("1".."5")
 */
public class WorkTypeGradeItem implements BaseItem, Serializable {
	private static final long serialVersionUID = 1L;

	private String typeName;
	private String grade;

	public WorkTypeGradeItem(JSONObject obj) {
		// optString without a default gives an empty string for a missing key, so neither field is
		// null.
		this.typeName = obj.optString("biztypeName");
		this.grade = obj.optString("grade");
	}

	public String getTypeName() {
		return typeName;
	}

	public String getGrade() {
		return grade;
	}
}
