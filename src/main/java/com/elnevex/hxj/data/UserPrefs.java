/*
 * Persists the login token, account, password, own user id and a cached profile of the logged-in
 * user in one private SharedPreferences file. Every read goes through getString, so unset keys
 * come back as "" rather than null. setUser writes the profile fields in a single commit and
 * promotes a non-empty server user id to the own-id key that getUserId returns. getUser rebuilds a
 * User from the stored fields, so before any login it holds only empty strings.
 */
package com.elnevex.hxj.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnevex.hxj.model.User;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息（保存在 SharedPreferences 里）
 */
public class UserPrefs {
	private static final String PREFS_NAME = "hxj_user";

	private static final String KEY_TOKEN = "token";
	private static final String KEY_ACCOUNT = "user_account";
	private static final String KEY_PWD = "user_pwd";
	/** 自己的用户 id：游客为设备 id，登录后为服务器的用户 id */
	private static final String KEY_USER_ID = "user_id";
	// 登录用户的资料（getSimpleUserInfo）
	private static final String KEY_USER_USERID = "user_userid";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_MOBILE = "user_mobile";
	private static final String KEY_USER_HEADIMAGE = "user_headimage";

	/**
	 * Opened from the application context on every call, so these static methods work without a
	 * Context from the caller.
	 */
	private static SharedPreferences getPrefs() {
		return MyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		// The "" default is why callers test with StringUtil.isEmpty instead of null checks.
		return getPrefs().getString(key, "");
	}

	private static void putString(String key, String value) {
		// commit writes to disk synchronously on the calling thread before returning.
		getPrefs().edit().putString(key, value).commit();
	}

	public static String getToken() {
		return getString(KEY_TOKEN);
	}

	public static void setToken(String token) {
		putString(KEY_TOKEN, token);
	}

	/**
	 * 登录用户；没有登录过时各字段为""
	 */
	public static User getUser() {
		// The keys written here are the ones the User(JSONObject) constructor is fed; they must
		// stay in step with what it reads.
		JSONObject data = new JSONObject();
		try {
			data.put("userid", getString(KEY_USER_USERID));
			data.put("realname", getString(KEY_USER_NAME));
			data.put("mobile", getString(KEY_USER_MOBILE));
			data.put("headimage", getString(KEY_USER_HEADIMAGE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new User(data);
	}

	/**
	 * 保存登录用户，并把服务器的用户 id 作为自己的用户 id
	 */
	public static void setUser(User user) {
		getPrefs().edit()
				.putString(KEY_USER_USERID, user.getUserId())
				.putString(KEY_USER_NAME, user.getUserName())
				.putString(KEY_USER_MOBILE, user.getMobile())
				.putString(KEY_USER_HEADIMAGE, user.getHeadimage())
				.commit();
		// An empty server id keeps the previous own id, for example the guest device id, instead
		// of overwriting it with "".
		if (!StringUtil.isEmpty(user.getUserId())) {
			setUserId(user.getUserId());
		}
	}

	/**
	 * 登录账号（手机号）
	 */
	public static String getUserAccount() {
		return getString(KEY_ACCOUNT);
	}

	public static void setUserAccount(String account) {
		putString(KEY_ACCOUNT, account);
	}

	/**
	 * 登录密码（自动登录用），没有时为""
	 */
	public static String getUserPwd() {
		return getString(KEY_PWD);
	}

	public static void setUserPwd(String pwd) {
		putString(KEY_PWD, pwd);
	}

	/**
	 * 用户手机号；用户资料里没有时用登录账号
	 */
	public static String getUserMobile() {
		// Falls back to the login account: if the stored profile mobile is "" and the account
		// holds a number, that number is returned.
		String mobile = getString(KEY_USER_MOBILE);
		if (StringUtil.isEmpty(mobile)) {
			mobile = getUserAccount();
		}
		return mobile;
	}

	/**
	 * 自己的用户 id，没有时为""
	 */
	public static String getUserId() {
		return getString(KEY_USER_ID);
	}

	public static void setUserId(String userId) {
		putString(KEY_USER_ID, userId);
	}

	/**
	 * 修改昵称后更新登录用户的昵称
	 */
	public static void setUserName(String userName) {
		putString(KEY_USER_NAME, userName);
	}

	/**
	 * 登录时保存了账号和密码才自动登录
	 */
	public static boolean getIsAutoLogin() {
		// True only when both the account and the password are non-empty; clearing either one
		// turns auto login off.
		return !StringUtil.isEmpty(getUserAccount()) && !StringUtil.isEmpty(getUserPwd());
	}
}
