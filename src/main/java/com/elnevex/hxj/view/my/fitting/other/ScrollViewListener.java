/*
 * Callback that receives an ObservableHorizontalScrollView's new and previous scroll offsets.
 */
package com.elnevex.hxj.view.my.fitting.other;

import com.elnevex.hxj.view.my.fitting.ui.ObservableHorizontalScrollView;

public interface ScrollViewListener {

	void onScrollChanged(ObservableHorizontalScrollView scrollView,
			int x, int y, int oldx, int oldy);

}
