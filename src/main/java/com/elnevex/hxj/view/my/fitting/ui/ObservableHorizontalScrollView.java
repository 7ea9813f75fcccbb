/*
 * Horizontal scroll view that forwards every scroll position change to one optional listener after
 * the platform has handled it.
 */
package com.elnevex.hxj.view.my.fitting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.elnevex.hxj.view.my.fitting.other.ScrollViewListener;

/**
 * 把滚动位置的变化报告给 ScrollViewListener 的横向滚动条
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Stays null until setScrollViewListener is called, and scroll changes are then not reported.
	 */
	private ScrollViewListener scrollViewListener = null;

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The superclass runs first, so the view's scroll state is up to date when the listener
		// reads it.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
