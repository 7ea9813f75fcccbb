/*
 * Lists CityAreaItem cities as single text rows and marks the row of a selected item through the
 * view's selected state.
 */
package com.elnevex.hxj.view.home.cityarea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.view.home.cityarea.model.CityAreaItem;

import java.util.List;

/**
 * 城市区域选择的左侧城市列表，选中的城市高亮
 */
public class LeftCityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CityAreaItem> list;

	public LeftCityAdapter(Context context, List<CityAreaItem> list) {
		this.mInflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, so changing that list and then calling
		// notifyDataSetChanged updates the rows.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of the item layout must be a TextView for the cast below.
			convertView = mInflater.inflate(R.layout.city_area_list_item, parent, false);
		}
		CityAreaItem item = list.get(position);
		((TextView) convertView).setText(item.getCity());
		// Set on every bind, because a recycled view keeps the previous row's selected state.
		convertView.setSelected(item.isSelected());
		return convertView;
	}
}
