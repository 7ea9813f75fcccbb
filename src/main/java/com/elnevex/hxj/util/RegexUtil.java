/*
 * Checks phone numbers with one precompiled pattern: exactly eleven digits starting with 1. A null
 * argument throws.
 */
package com.elnevex.hxj.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/**
	 * 手机号：以1开头的11位数字
	 */
	public static boolean isMobileNumber(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}
}
