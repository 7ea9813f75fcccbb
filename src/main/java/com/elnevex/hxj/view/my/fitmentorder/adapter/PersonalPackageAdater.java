/*
 * Binds a personal package list of MaterialItem rows held by BaseListAdapter, showing name, unit,
 * formatted unit price and a selection checkbox. Items whose scheme is 1 or 3 are shown as fixed
 * selections and forced to selected. The others toggle their isSelected flag from the checkbox, so
 * the list itself carries the user's choices. Tapping the name opens a MaterialPopupWindow
 * anchored at the list view.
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
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.ui.MaterialPopupWindow;

public class PersonalPackageAdater extends BaseListAdapter {

	private LayoutInflater inflater;
	

	public PersonalPackageAdater(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}
	

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		// list and mContext are inherited from BaseListAdapter, and every element must be a
		// MaterialItem.
		final MaterialItem item = (MaterialItem) list.get(position);
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.personal_package_list_item, parent, false);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			viewHolder.unitText = (TextView) convertView.findViewById(R.id.unitText);
			viewHolder.checkBoxImg = (ImageView) convertView.findViewById(R.id.checkBoxImg);
			viewHolder.univalenceText = (TextView) convertView.findViewById(R.id.univalenceText);
			convertView.setTag(viewHolder);

		}
		viewHolder.nameText.setText(item.getMatername());
		viewHolder.unitText.setText(item.getUnitname());
		// Unit price must parse as a number, or parseDouble throws NumberFormatException.
		viewHolder.univalenceText.setText(MathFormat.formatDouble(Double.parseDouble(item.getUnitprice()))+mContext.getResources().getString(R.string.amount_unit));
		
		// Scheme 1 or 3 marks the item selected during binding, so it counts as chosen even if its
		// row is never tapped.
		if("1".equals(item.getScheme()) || "3".equals(item.getScheme())){
			viewHolder.checkBoxImg.setImageResource(R.drawable.ic_selected_gray);
			item.setSelected(true);
		}else{
			viewHolder.checkBoxImg.setImageResource(R.drawable.select_green_selector);
			if(item.isSelected()){
				viewHolder.checkBoxImg.setSelected(true);	
			}else{
				viewHolder.checkBoxImg.setSelected(false);
			}
		}
		// Listeners are replaced on each bind and capture this row's item, so recycled rows act on
		// the item now shown. Fixed-scheme items ignore taps; others flip the view and the item
		// together.
		viewHolder.checkBoxImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"1".equals(item.getScheme()) && !"3".equals(item.getScheme())){
					if(v.isSelected()){
						v.setSelected(false);
						item.setSelected(false);	
					}else{
						v.setSelected(true);	
						item.setSelected(true);	
					}
				}
			}
		});
		viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MaterialPopupWindow materialPop = new MaterialPopupWindow(mContext);
				materialPop.showPopup(item,parent);
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		private TextView nameText;
		private TextView unitText;
		private ImageView checkBoxImg;
		private TextView univalenceText;
	}


	public void setScheme() {
		
	}
}
