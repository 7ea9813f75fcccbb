/*
 * Reads one string from the application's manifest meta-data. It returns null when the key is
 * absent, when there is no meta-data bundle, or when the package lookup fails.
 */
package cn.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

/**
 * 百度推送工具类
 */
public class BaiduPushUtils {

	/**
	 * 读取AndroidManifest.xml中application的meta-data值，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			// GET_META_DATA is required here; without that flag ai.metaData comes back null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				return metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
