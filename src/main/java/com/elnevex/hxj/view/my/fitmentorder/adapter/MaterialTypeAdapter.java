/*
 * Lists material configuration types by name and marks the selected ones: the name text takes each
 * item's selected state, and the description block shows only for selected items. The list starts
 * empty and is replaced wholesale by setList.
 */
package com.elnevex.hxj.view.my.fitmentorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置类型
 * 
 */
public class MaterialTypeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MaterialItem> configList = new ArrayList<MaterialItem>();

	public MaterialTypeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the given list by reference without notifying, so callers call notifyDataSetChanged
	 * afterwards to redraw.
	 */
	public void setList(List<MaterialItem> list) {
		this.configList = list;
	}

	@Override
	public int getCount() {
		return configList.size();
	}

	@Override
	public Object getItem(int position) {
		return configList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialItem item = configList.get(position);
		// Each call inflates a new row, so no visibility state carries over between items.
		convertView = inflater.inflate(R.layout.material_type_list_item, parent, false);
		TextView configText = (TextView) convertView.findViewById(R.id.configText);
		TextView typeNameText = (TextView) convertView.findViewById(R.id.typeNameText);
		TextView comboDescText = (TextView) convertView.findViewById(R.id.comboDescText);
		ImageView comboDescImg = (ImageView) convertView.findViewById(R.id.comboDescImg);
		RelativeLayout comboDescRtLayout = (RelativeLayout) convertView.findViewById(R.id.comboDescRtLayout);

		configText.setVisibility(View.VISIBLE);
		// Selection is re-read from the item on every bind, so changing isSelected and notifying
		// is enough to move the highlight.
		typeNameText.setSelected(item.isSelected());
		if (item.isSelected()) {
			comboDescRtLayout.setVisibility(View.VISIBLE);
		} else {
			comboDescRtLayout.setVisibility(View.GONE);
		}
		typeNameText.setText(item.getMatername());
		return convertView;
	}

}
