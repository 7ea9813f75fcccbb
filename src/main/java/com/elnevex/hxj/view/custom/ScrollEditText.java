/*
 * EditText for use inside a ScrollView. While its text can scroll, it asks the parent not to
 * intercept from touch down through up or cancel, so drags scroll the text and not the page.
 */
package com.elnevex.hxj.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 放在ScrollView里的多行输入框：内容超出时由输入框自己滚动，不让外层ScrollView抢走滑动
 */
public class ScrollEditText extends EditText {

	public ScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the text fits, the parent keeps normal interception and the page scrolls as usual.
		if (canScrollVertically(1) || canScrollVertically(-1)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Giving interception back on release lets the next gesture be judged again.
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
