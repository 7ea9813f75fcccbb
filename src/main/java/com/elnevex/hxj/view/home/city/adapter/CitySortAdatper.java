/*
 * Binds CityItem rows to a layout with a letter header and a city name, showing the header only
 * where the first letter differs from the row above. It relies on the list being grouped by first
 * letter; an ungrouped list would repeat a letter's header.
 */
package com.elnevex.hxj.view.home.city.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.view.home.city.model.CityItem;

/**
 * 按首字母排好序的城市列表，每个字母的第一个城市上方显示该字母
 */
public class CitySortAdatper extends BaseListAdapter {

	public CitySortAdatper(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder caches the two child lookups in the recycled view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.city_sort_list_item, parent, false);
			viewHolder.letterText = (TextView) convertView.findViewById(R.id.letterText);
			viewHolder.cityNameText = (TextView) convertView.findViewById(R.id.cityNameText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CityItem item = (CityItem) list.get(position);
		String letter = item.getCityFirstLetter();
		// Compares each row with the previous one: for B, C, C, headers show on rows 0 and 1 only.
		// The GONE branch matters because a recycled view may still show a header.
		if (position == 0 || !letter.equals(((CityItem) list.get(position - 1)).getCityFirstLetter())) {
			viewHolder.letterText.setVisibility(View.VISIBLE);
			viewHolder.letterText.setText(letter);
		} else {
			viewHolder.letterText.setVisibility(View.GONE);
		}
		viewHolder.cityNameText.setText(item.getCityName());
		return convertView;
	}

	private static class ViewHolder {
		private TextView letterText;
		private TextView cityNameText;
	}
}
