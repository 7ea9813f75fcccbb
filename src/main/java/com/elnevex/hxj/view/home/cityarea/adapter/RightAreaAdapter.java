/*
 * Lists area names for the right-hand column as single text rows. The list is replaced through
 * setAreaList and counts as empty while it is null.
 */
package com.elnevex.hxj.view.home.cityarea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevex.hxj.R;

import java.util.List;

/**
 * 城市区域选择的右侧区域列表，没有区域时为空
 */
public class RightAreaAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> areaList;

	public RightAreaAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void setAreaList(List<String> areaList) {
		// Doesn't refresh the view by itself; callers call notifyDataSetChanged after setting the
		// list.
		this.areaList = areaList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so a ListView can be bound to this adapter before any areas
		// are set.
		return areaList == null ? 0 : areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_area_list_item, parent, false);
		}
		((TextView) convertView).setText(areaList.get(position));
		return convertView;
	}
}
