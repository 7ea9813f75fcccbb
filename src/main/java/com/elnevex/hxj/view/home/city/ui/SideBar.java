/*
 * Adds no behaviour of its own; it only passes through the constructor that layout inflation
 * calls.
 */
package com.elnevex.hxj.view.home.city.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 城市选择和联系人列表用的字母索引条，同view.custom.SideBar
 */
public class SideBar extends com.elnevex.hxj.view.custom.SideBar {

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
