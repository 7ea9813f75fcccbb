/*
 * Reports whether the device has a connected network, and whether it is WiFi, by reading the
 * active NetworkInfo from ConnectivityManager through one lazily created shared instance that
 * holds no other state. A missing service or any exception while reaching it yields null info,
 * which both checks treat as not connected.
 */
package com.elnevex.hxj.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {
	private static NetUtil instance = null;

	private NetUtil() {
	}

	public static synchronized NetUtil getInstance() {
		if (instance == null) {
			instance = new NetUtil();
		}
		return instance;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否是 WiFi
	 */
	public boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo getActiveNetworkInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				return cm.getActiveNetworkInfo();
			}
		} catch (Exception e) {
			// The exception is only printed, and the method falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
}
