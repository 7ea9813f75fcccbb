/*
 * ViewPager for paging zoomable images. It catches the IllegalArgumentException its touch
 * interception can throw during multi-touch and treats that event as not intercepted.
 */
package com.elnevex.hxj.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩放图片的ViewPager。图片缩放时多点触控会让ViewPager抛出IllegalArgumentException，这里吞掉。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false leaves the event with the child, so the zoom gesture continues.
			return false;
		}
	}
}
