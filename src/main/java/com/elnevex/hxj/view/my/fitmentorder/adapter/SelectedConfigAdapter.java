/*
 * Binds each MaterialItem in the inherited list to a row showing name, quantity and parameter text
 * plus a selection marker. Tapping the marker makes that row the only selected item and redraws
 * the list. Tapping the detail image opens a MaterialPopupWindow, passing it the row's item and
 * the parent view.
 */
package com.elnevex.hxj.view.my.fitmentorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.ui.MaterialPopupWindow;

public class SelectedConfigAdapter extends BaseListAdapter {

	private LayoutInflater inflater;

	public SelectedConfigAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// A recycled view is reused only when its tag holds a ViewHolder; otherwise a fresh row is
		// inflated and tagged.
		ViewHolder viewHolder = null;
		final MaterialItem item = (MaterialItem) list.get(position);

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (convertView == null || viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.selected_config_list_item, parent, false);
			viewHolder.materialNameText = (TextView) convertView.findViewById(R.id.materialNameText);
			viewHolder.detailImg = (ImageView) convertView.findViewById(R.id.detailImg);
			viewHolder.selectedImg = (ImageView) convertView.findViewById(R.id.selectedImg);
			viewHolder.materialNumText = (TextView) convertView.findViewById(R.id.materialNumText);
			viewHolder.materialParameterText = (TextView) convertView.findViewById(R.id.materialParameterText);

			convertView.setTag(viewHolder);
		}

		if (item.isSelected()) {
			viewHolder.selectedImg.setSelected(true);
		} else {
			viewHolder.selectedImg.setSelected(false);
		}

		// The listener is set on every bind so that a recycled row captures its current position.
		// Clicking position 2 of four items leaves only item 2 selected, and notifyDataSetChanged
		// then reruns getView so every marker shows the new flags.
		viewHolder.selectedImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.i("position="+position);
				for (int i = 0; i < list.size(); i++) {
					if (position != i) {
						((MaterialItem) list.get(i)).setSelected(false);
					} else {
						((MaterialItem) list.get(i)).setSelected(true);
					}
				}
				notifyDataSetChanged();
			}
		});
		
		viewHolder.detailImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MaterialPopupWindow popup = new MaterialPopupWindow(mContext);
				popup.showPopup(item, parent);
			}
		});
		viewHolder.materialNameText.setText(item.getMatername());
		// Exactly "0" shows the unlimited string; any other value, empty text included, is shown
		// unchanged.
		if("0".equals(item.getQuantity())){
		viewHolder.materialNumText.setText(mContext.getResources().getString(R.string.unlimited));	
		}else{
			viewHolder.materialNumText.setText(item.getQuantity());
		}
		
		viewHolder.materialParameterText.setText(item.getParameter());

		return convertView;
	}

	/**
	 * Kept in the row's tag so that findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder {
		private TextView materialNameText;
		private ImageView detailImg;
		private ImageView selectedImg;
		private TextView materialNumText;
		private TextView materialParameterText;
	}

}
