/*
 * Stateless singleton converting dp to pixels and reading the screen width from the Context's
 * display metrics.
 */
package com.elnevex.hxj.util;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtil {
	private static DensityUtil instance = null;

	private DensityUtil() {
	}

	public static synchronized DensityUtil getInstance() {
		if (instance == null) {
			instance = new DensityUtil();
		}
		return instance;
	}

	/**
	 * dp 转 px
	 */
	public int dipToPixels(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
