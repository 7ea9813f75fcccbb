/*
 * Adapter that lays out PositionItem names as selectable labels, three per row. Each recycled or
 * new cell's width is forced to a third of a fixed 300dp area minus two 10dp gaps. Each label's
 * selected state is set from the item's isSelected flag on every bind, so its appearance follows
 * the current selection.
 */
package com.elnevex.hxj.view.my.fitmentorder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.view.my.fitmentorder.model.PositionItem;

import java.util.List;

public class FilterPositionAdapter extends BaseListAdapter {

	private List<PositionItem> positionList;
	/**
	 * Both values are in pixels. Field initializers run after super(context) returns, so mContext
	 * must already be set by the base constructor.
	 */
	private int spaceWidth = DensityUtil.getInstance().dipToPixels(mContext, 10);
	private int parentWidth =DensityUtil.getInstance().dipToPixels(mContext, 300);

	public FilterPositionAdapter(Context context, List<PositionItem> positionList) {
		super(context);
		this.positionList = positionList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		PositionItem bean = positionList.get(position);
		// A recycled view without a ViewHolder tag is discarded and a fresh row is inflated in its
		// place.
		if (convertView != null) {
			holder = (ViewHolder)convertView.getTag();	
		} 
		if (convertView == null || 
				holder == null) {
			convertView = mInflater.inflate(R.layout.filter_position_list_item, 
					parent, false);

			holder = new ViewHolder();

			holder.positionNameText = (TextView) convertView.findViewById(R.id.positionNameText);

			convertView.setTag(holder);
		}
		
		// three items per row, separated by two gaps
		ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
		// Example: at density 2, parentWidth is 600px and spaceWidth 20px, so each cell is (600 -
		// 40) / 3 = 186px, with integer division dropping any remainder.
		layoutParams.width = (parentWidth  - spaceWidth * 2) / 3;
		convertView.setLayoutParams(layoutParams);
		
		holder.positionNameText.setSelected(bean.isSelected());
		holder.positionNameText.setText(bean.getName());

		return convertView;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows.
		return positionList == null || 
				positionList.size() == 0 ? 0 : positionList.size();
	}
	private static class ViewHolder {
		private TextView positionNameText;
	}


}
