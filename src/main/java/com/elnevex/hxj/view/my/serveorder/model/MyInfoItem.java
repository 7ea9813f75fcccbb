/*
 * Holds a user's profile fields, copied once from a JSON object. Absent keys read as empty
 * strings, and there are no setters, so the values never change after construction.
 */
package com.elnevex.hxj.view.my.serveorder.model;

import org.json.JSONObject;

/**
 * 个人资料（getUserInfo 返回的 data）；缺少的字段为""
 */
public class MyInfoItem {
	private String mobile;
	private String realname;
	private String sex;
	private String headimage;
	private String birthday;
	private String city;
	private String areaName;
	private String address;

	public MyInfoItem(JSONObject data) {
		this.mobile = data.optString("mobile");
		this.realname = data.optString("realname");
		this.sex = data.optString("sex");
		this.headimage = data.optString("headimage");
		this.birthday = data.optString("birthday");
		this.city = data.optString("city");
		// This key is camel-case, unlike the other lowercase keys in the same object.
		this.areaName = data.optString("areaName");
		this.address = data.optString("address");
	}

	public String getMobile() {
		return mobile;
	}

	public String getRealname() {
		return realname;
	}

	/**
	 * "1"为男，其他为女
	 */
	public String getSex() {
		return sex;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAddress() {
		return address;
	}
}
