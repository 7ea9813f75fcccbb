/*
 * Builds a centered toast from an inflated layout that shows a text and an optional image, and
 * keeps its own display length in milliseconds. The duration in seconds picks the platform's long
 * or short length and also drives a main-thread timer in show() that cancels the toast after that
 * many milliseconds. Because the timer can only cancel, it can end the toast sooner than the
 * chosen platform length but cannot keep it up longer.
 */
package com.elnevex.hxj.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.hxj.R;

/**
 * 自定义样式的Toast，可带一张图片，显示时长以秒计
 */
public class ToastCustom {

	private Toast mToast;
	private long mDurationMillis;

	private ToastCustom(Context context, int imageRes, String text, double duration) {
		// Durations over two seconds get LENGTH_LONG and two or less get LENGTH_SHORT; for
		// example, 1.5 gives SHORT and 2.5 gives LONG.
		mToast = Toast.makeText(context, text, duration > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		View view = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
		ImageView toastImg = (ImageView) view.findViewById(R.id.toastImg);
		TextView toastText = (TextView) view.findViewById(R.id.toastText);
		toastText.setText(text);
		// 不是有效的图片资源id时不显示图片
		if (imageRes != 0 && isDrawable(context, imageRes)) {
			toastImg.setImageResource(imageRes);
			toastImg.setVisibility(View.VISIBLE);
		} else {
			toastImg.setVisibility(View.GONE);
		}
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		// The cast truncates toward zero, so 1.5 seconds becomes 1500 ms and 0.0004 becomes 0,
		// which leaves show() with no cancel timer.
		mDurationMillis = (long) (duration * 1000);
	}

	public static ToastCustom makeText(Context context, String text, double duration) {
		return new ToastCustom(context, 0, text, duration);
	}

	public static ToastCustom makeText(Context context, int imageRes, String text, double duration) {
		return new ToastCustom(context, imageRes, text, duration);
	}

	/**
	 * 显示，到时长后收起
	 */
	public void show() {
		mToast.show();
		// A zero or negative length posts nothing, so the toast lasts its full platform length.
		if (mDurationMillis > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					mToast.cancel();
				}
			}, mDurationMillis);
		}
	}

	/**
	 * Returns true only for ids whose resource type is drawable or mipmap. An id the app's
	 * resources don't know throws NotFoundException and yields false, so a string or layout id
	 * never reaches setImageResource.
	 */
	private static boolean isDrawable(Context context, int resId) {
		try {
			String type = context.getResources().getResourceTypeName(resId);
			return "drawable".equals(type) || "mipmap".equals(type);
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}
}
