/*
 * Binds a list of materials, one row per item, showing the position's display name, the material
 * name, the quantity with its unit and a total price. The total is computed from quantity and unit
 * price when both are present; otherwise the item's own price is shown. parsePosition resolves the
 * position name from the optional id-to-name list. Tapping the detail image opens a
 * MaterialPopupWindow for the row's item, anchored at the constructor's view.
 */
package com.elnevex.hxj.view.my.fitmentorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.model.PositionItem;
import com.elnevex.hxj.view.my.fitmentorder.ui.MaterialPopupWindow;

import java.util.List;

/**
 * 选材详情
 * 
 */
public class MaterialDetailPersonAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BaseItem> personProductList;
	private List<PositionItem> positionList;
	private View showPositionView = null;

	/**
	 * showPositionView is the popup anchor. positionList maps position ids to display names and may be null.
	 */
	public MaterialDetailPersonAdapter(Context context, List<BaseItem> personProductList, View showPositionView, List<PositionItem> positionList) {
		this.personProductList = personProductList;
		this.context = context;
		this.showPositionView = showPositionView;
		this.positionList = positionList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return personProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return personProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list is typed as BaseItem, but every element bound here must be a MaterialItem, or
		// the cast throws ClassCastException.
		final MaterialItem item = (MaterialItem) personProductList.get(position);
		convertView = inflater.inflate(R.layout.material_detail_person_item, parent, false);
		TextView positionText = (TextView) convertView.findViewById(R.id.positionText);
		TextView materialNameText = (TextView) convertView.findViewById(R.id.materialNameText);
		TextView numberText = (TextView) convertView.findViewById(R.id.numberText);
		TextView totalPriceText = (TextView) convertView.findViewById(R.id.totalPriceText);
		ImageView detailImg = (ImageView) convertView.findViewById(R.id.detailImg);

		positionText.setText(parsePosition(item.getPosition()));

		materialNameText.setText(item.getMatername());
		numberText.setText(item.getQuantity() + item.getUnitname());
		if (!StringUtil.isEmpty(item.getQuantity()) && !StringUtil.isEmpty(item.getUnitprice())) {
			// Both strings must parse as numbers, or parseDouble throws NumberFormatException;
			// e.g. quantity 2 and unit price 15.5 give 31.0 before formatting.
			double totalPrice = Double.parseDouble(item.getQuantity()) * Double.parseDouble(item.getUnitprice());
			totalPriceText.setText(MathFormat.formatDouble(totalPrice) + context.getResources().getString(R.string.amount_unit));
		} else {
			// Without both quantity and unit price, the stored price string is shown as is,
			// followed by the currency suffix.
			totalPriceText.setText(item.getPrice() + context.getResources().getString(R.string.amount_unit));
		}

		detailImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MaterialPopupWindow materialPop = new MaterialPopupWindow(context);
				materialPop.showPopup(item, showPositionView);
			}
		});
		return convertView;
	}

	/**
	 * Scans positionList linearly, and the first entry whose id equals the code supplies the name.
	 * With no list or no match, the code itself is returned and shown.
	 */
	private String parsePosition(String position) {
		if (positionList != null) {
			for (int i = 0; i < positionList.size(); i++) {
				PositionItem item = positionList.get(i);
				if (position.equals(item.getId())) {
					position = item.getName();
					break;
				}
			}

		}
		return position;
	}

}
