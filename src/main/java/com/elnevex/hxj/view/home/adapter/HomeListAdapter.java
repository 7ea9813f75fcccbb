/*
 * Shows each HomeProgressItem in the list as one row of the platform's single-text layout: the
 * customer and the project name joined by two spaces.
 */
package com.elnevex.hxj.view.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.view.home.model.HomeProgressItem;

/**
 * 首页列表：每行一个工程(业主和楼盘)
 */
public class HomeListAdapter extends BaseListAdapter {

	public HomeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of the platform layout is a TextView, which is why the view is cast
			// directly below.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		// list comes from BaseListAdapter and must hold only HomeProgressItem objects, or this
		// cast throws.
		HomeProgressItem item = (HomeProgressItem) list.get(position);
		((TextView) convertView).setText(item.getCustomer() + "  " + item.getProjectName());
		return convertView;
	}
}
