package com.elnevex.hxj.view.my;

import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.system.MyApplication;

import backend.Backend;
import backend.Store;

/** The seeded customer 张三 (1001, 13800000001 / 123456), logged in as the login screen leaves it. */
public final class Customer {
	private Customer() {
	}

	public static String login() {
		Backend.start();
		Store.reset();
		String token = Backend.newToken("1001");
		UserPrefs.setToken(token);
		UserPrefs.setUserAccount("13800000001");
		UserPrefs.setUserPwd("123456");
		MyApplication.getInstance().setHasLogin(true);
		return token;
	}
}
