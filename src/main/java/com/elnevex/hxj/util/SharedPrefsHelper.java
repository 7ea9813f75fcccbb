/*
 * Stores and reads strings in the private preferences file "hxj_cache", opened through the
 * application context, so every instance shares the same data.
 */
package com.elnevex.hxj.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnevex.hxj.system.MyApplication;

/**
 * 本地缓存（SharedPreferences），用于保存接口返回的原始 JSON
 */
public class SharedPrefsHelper {
	private static final String PREFS_NAME = "hxj_cache";
	private SharedPreferences mPrefs;

	public SharedPrefsHelper() {
		mPrefs = MyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回""
	 */
	public String getStringValue(String key) {
		return mPrefs.getString(key, "");
	}

	public void putStringValue(String key, String value) {
		// commit() writes to disk before returning, so a value is persisted once this call ends.
		mPrefs.edit().putString(key, value).commit();
	}
}
