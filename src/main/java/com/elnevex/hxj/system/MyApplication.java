/*
 * Keeps the Application object in a static field when the process starts so other code can reach
 * it and its Context without a reference, and holds an in-memory login flag that resets with the
 * process.
 */
package com.elnevex.hxj.system;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class MyApplication extends Application {
	private static MyApplication instance;
	private boolean hasLogin = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		// Only valid after onCreate has stored the instance.
		return instance.getApplicationContext();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isHasLogin() {
		return hasLogin;
	}

	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}
}
