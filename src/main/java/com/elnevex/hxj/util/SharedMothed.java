/*
 * Sizes a ListView to the full height of all its rows, so it can sit in a scrolling parent without
 * scrolling itself. Each row comes fresh from the adapter and is measured against the list's inner
 * width. The row heights, the dividers and the padding are then added up and written into the
 * layout params.
 */
package com.elnevex.hxj.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 公用方法
 */
public class SharedMothed {

	/**
	 * 按所有行的高度设置 ListView 的高度（ListView 放在 ScrollView 里时使用），须在 setAdapter 之后调用
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// 还没布局时按屏幕宽度测量
		int width = listView.getWidth();
		if (width <= 0) {
			width = listView.getResources().getDisplayMetrics().widthPixels;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				Math.max(0, width - listView.getPaddingLeft() - listView.getPaddingRight()), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, three rows of 50px with a 1px divider and
		// no padding give 150 + 2 = 152.
		int height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
