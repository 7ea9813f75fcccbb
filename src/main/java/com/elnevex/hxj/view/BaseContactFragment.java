/*
 * Fragment form of the contact letter index: a side bar plus a window overlay over a searchable
 * list fragment. init takes the inflated root view. It first wires the search box, then the side
 * bar listener, then the overlay; the overlay uses the hosting activity's context and window
 * manager, so the fragment must be attached. Touching a letter scrolls to the position stored for
 * it in alphaIndexer and shows the letter briefly. getAlpha produces the keys for those positions.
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
import com.elnevex.hxj.view.home.city.ui.SideBar;

import java.util.HashMap;
import java.util.regex.Pattern;

public class BaseContactFragment extends BaseSearchListFragment {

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

	protected Handler handler;

	/**
	 * The title argument is not read in this method.
	 */
	protected void init(View view, String title) {
		initSearch(view);
		handler = new Handler();
		overlayThread = new OverlayThread();
		sideBar = (SideBar) view.findViewById(R.id.sideBar);
		sideBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
		initOverlay();
	}

	private void initOverlay() {
		// There is no parent because the view is added to the activity's window by addView below,
		// not to the fragment layout.
		overlay = (TextView) LayoutInflater.from(this.getActivity()).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	// sidebar监听类
	private class LetterListViewListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			MyLog.i("onTouchingLetterChanged  s==" + s);
			// Letters missing from alphaIndexer do nothing. The map must be filled before the user
			// touches the bar.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the earlier hide first means the overlay disappears 1500 ms after the
				// most recent letter, not after the first.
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
	 */
	public static String getAlpha(String str) {
		String strReturn;
		if (str == null) {
			strReturn = "#";
		} else if (str.trim().length() == 0) {
			strReturn = "#";
		} else {
			// Leading spaces are trimmed before the check. For example, "  amy" gives "A", while
			// "_x" and "9" give "#".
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
		// list, adapter and alphaIndexer are dereferenced with no checks, so the list and index
		// must exist before the fragment is destroyed.
		list.clear();
		list = null;
		adapter.notifyDataSetChanged();
		alphaIndexer.clear();
		alphaIndexer = null;
		// The window-level overlay is not removed along with the fragment's views, so it is taken
		// off the WindowManager here.
		if (windowManager != null && overlay != null) {
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

}
