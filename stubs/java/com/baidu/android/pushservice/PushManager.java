// Stand-in for the Baidu Cloud Push SDK's PushManager (the SDK can't be had): no push server here.
// startWork only remembers that the app asked for push with an API key; nothing is ever pushed.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static boolean started;

	public static void startWork(Context context, int loginType, String apiKey) {
		started = apiKey != null && apiKey.length() > 0;
	}

	/** No push server is reachable, so the connection never stands. */
	public static boolean isConnected(Context context) {
		return false;
	}

	public static boolean isPushEnabled(Context context) {
		return started;
	}
}
