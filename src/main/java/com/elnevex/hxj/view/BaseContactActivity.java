/*
 * Adds an alphabetical side bar and a floating letter overlay to the searchable list activity.
 * initLetterRetrieval must run once the layout is set: it creates the Handler and the hide task,
 * hooks the SideBar listener and adds the overlay straight to the window. Touching a letter looks
 * it up in alphaIndexer, which must already map letters to list positions, then scrolls there and
 * shows the letter for 1.5 seconds. getAlpha gives the letter key for a string, and onDestroy
 * releases the list, the index and the overlay.
 */
package com.elnevex.hxj.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.custom.SideBar;

import java.util.HashMap;
import java.util.regex.Pattern;

public class BaseContactActivity extends BaseSearchListActivity {

	// 右边sidebar
	protected SideBar sideBar;
	// 中央的的显示所点sidebar的字母
	protected TextView overlay;
	// 显示和消失overlay
	protected OverlayThread overlayThread;
	// 屏幕管理
	protected WindowManager windowManager;
	// sidebar的字母和列表显示的对应
	protected HashMap<String, Integer> alphaIndexer;

	/**
	 * Runs on the thread that calls initLetterRetrieval, and only schedules the task that hides
	 * the overlay.
	 */
	protected Handler handler;

	/**
	 * 拼音检索初始化
	 */
	protected void initLetterRetrieval() {
		handler = new Handler();
		overlayThread = new OverlayThread();
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
		initOverlay();
	}

	private void initOverlay() {
		// Inflated with no parent because it is attached to the window itself rather than to the
		// activity layout; it stays invisible until a letter is touched.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The not-touchable and not-focusable flags let touches and focus pass to the side bar and
		// list under the overlay.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	// sidebar监听类
	private class LetterListViewListener implements
			SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			MyLog.i("onTouchingLetterChanged  s==" + s);
			// A letter with no entry in alphaIndexer is ignored: the list does not scroll and no
			// overlay appears. alphaIndexer must be non-null before the first touch.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting again restarts the 1500 ms timer, so
				// sliding across letters keeps the overlay up until 1.5 s after the last change.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * 返回字符串首字母的大写，如果首字母不是字母，则返回#
	 * 
	 * @param str
	 *            需要判断的字符
	 * @return 该字符的首字母的大写
	 */
	public static String getAlpha(String str) {
		String strReturn;
		if (str == null) {
			strReturn = "#";
		} else if (str.trim().length() == 0) {
			strReturn = "#";
		} else {
			// Only the first non-blank character is tested. For example, " bob" gives "B", "3com"
			// gives "#", and a Chinese character gives "#".
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				strReturn = (c + "").toUpperCase();
			} else {
				strReturn = "#";
			}
		}
		return strReturn;
	}

	@Override
	protected void search() {
	}

	@Override
	public void onDestroy() {
		// list, adapter and alphaIndexer are used here without null checks, so they must have been
		// set up by this point.
		list.clear();
		list = null;
		adapter.notifyDataSetChanged();
		alphaIndexer.clear();
		alphaIndexer = null;
		// The overlay belongs to the WindowManager, not the layout, so it has to be removed here
		// explicitly.
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

}
