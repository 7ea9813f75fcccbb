/*
 * Parses the logged-in user's profile from a JSON object, mapping the keys userid and realname to
 * userId and userName; fields are read once in the constructor and never change.
 */
package com.elnevex.hxj.model;

import org.json.JSONObject;

/**
 * 当前登录用户（getSimpleUserInfo 返回的 data）
 */
public class User {
	private String userId;
	private String userName;
	private String mobile;
	private String headimage;

	/**
	 * 缺少的字段为""
	 */
	public User(JSONObject data) {
		this.userId = data.optString("userid");
		this.userName = data.optString("realname");
		this.mobile = data.optString("mobile");
		this.headimage = data.optString("headimage");
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * 用户昵称
	 */
	public String getUserName() {
		return userName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getHeadimage() {
		return headimage;
	}
}
