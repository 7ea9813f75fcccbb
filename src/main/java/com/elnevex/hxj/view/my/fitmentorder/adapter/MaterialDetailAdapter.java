/*
 * Binds a list of MaterialItem rows, each showing the material name and parameter, with a position
 * header image shown only at the first row of each run of items sharing the same position code.
 * parsePosition turns that code into a drawable for the header. A tap on a row's detail image
 * opens a MaterialPopupWindow for that item, anchored at the view given to the constructor. The
 * list is held by reference, so callers change it and then notify the adapter.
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
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.ui.MaterialPopupWindow;

import java.util.List;

/**
 * 选材详情
 * 
 */
public class MaterialDetailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MaterialItem> materialList;
	/**
	 * Anchor view handed to each MaterialPopupWindow.showPopup call; it is not part of any row.
	 */
	private View showPosition;

	public MaterialDetailAdapter(Context context, List<MaterialItem> configList, View showPosition) {
		this.materialList = configList;
		this.context = context;
		this.showPosition = showPosition;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return materialList.size();
	}

	@Override
	public Object getItem(int position) {
		return materialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MaterialItem item = materialList.get(position);
		// A new row is inflated on every call, so row widgets never carry state over from an
		// earlier position.
		convertView = inflater.inflate(R.layout.material_detail_item, parent, false);
		RelativeLayout materialPositionRtLayout = (RelativeLayout) convertView.findViewById(R.id.materialPositionRtLayout);
		ImageView materialPositionImg = (ImageView) convertView.findViewById(R.id.materialPositionImg);
		ImageView detailImg = (ImageView) convertView.findViewById(R.id.detailImg);
		TextView materialNameText = (TextView) convertView.findViewById(R.id.materialNameText);
		TextView materialText = (TextView) convertView.findViewById(R.id.materialText);

		if (item != null) {
			// Header runs rely on items with equal position codes being adjacent: for codes 1001,
			// 1001, 1002 the header shows on rows 0 and 2 only. Position codes must be non-null
			// because equals is called on them.
			if (position != 0 && item.getPosition().equals(materialList.get(position - 1).getPosition())) {
				materialPositionRtLayout.setVisibility(View.GONE);
			} else {
				materialPositionRtLayout.setVisibility(View.VISIBLE);
				int positionResid = parsePosition(item.getPosition());
				materialPositionImg.setImageResource(positionResid);
			}
			materialNameText.setText(item.getMatername());
			materialText.setText(item.getParameter());
		} else {
			MyLog.i("materialList长度=" + materialList.size() + ",--position =" + position);
		}

		// The listener captures this row's final item, so each tap opens the popup for the item
		// bound to this row.
		detailImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MaterialPopupWindow materialPop = new MaterialPopupWindow(context);
				materialPop.showPopup(item, showPosition);
			}
		});
		return convertView;
	}

	/**
	 * Maps a position code to its header drawable by exact string match, e.g. 1008 gives
	 * ic_position_sf; any code matched by no branch falls back to ic_position_qt.
	 */
	private int parsePosition(String position) {
		int resid = R.drawable.ic_position_qt;
		if (position.equals("1010")) {
			resid = R.drawable.ic_position_cf;
		} else if (position.equals("1008")) {
			resid = R.drawable.ic_position_sf;
		} else if (position.equals("1009")) {
			resid = R.drawable.ic_position_kf;
		} else if (position.equals("1006")) {
			resid = R.drawable.ic_position_zw;
		} else if (position.equals("1003")) {
			resid = R.drawable.ic_position_ct;
		} else if (position.equals("1007")) {
			resid = R.drawable.ic_position_cw;
		} else if (position.equals("1001")) {
			resid = R.drawable.ic_position_xg;
		} else if (position.equals("1002")) {
			resid = R.drawable.ic_position_kt;
		} else if (position.equals("1004")) {
			resid = R.drawable.ic_position_gd;
		} else if (position.equals("1005")) {
			resid = R.drawable.ic_position_zl;
		} else if (position.equals("1010")) {
			resid = R.drawable.ic_position_qt;
		} else if (position.equals("1011")) {
			resid = R.drawable.ic_position_zwei;
		} else if (position.equals("1012")) {
			resid = R.drawable.ic_position_gw;
		} else if (position.equals("1015")) {
			resid = R.drawable.ic_position_wsyt;
		} else if (position.equals("1014")) {
			resid = R.drawable.ic_position_gjyt;
		} else if (position.equals("1013")) {
			resid = R.drawable.ic_position_shyt;
		}
		return resid;
	}

}
