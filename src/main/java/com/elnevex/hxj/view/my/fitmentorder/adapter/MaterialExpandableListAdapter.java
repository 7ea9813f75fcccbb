/*
 * Backs a two-level expandable list in which each group is a MaterialPositionItem shown as a
 * position image, and its children are that position's MaterialGroupItems, each showing the
 * currently selected material. Group rows switch their arrow and header description on the
 * expanded flag. Child rows show name, quantity, parameter and an extra-charge line, plus a button
 * to change configuration when more than one is offered. Clicks on a child's detail image or
 * configuration button are forwarded through the OnCallBackUpdate given to setOnUpdate, along with
 * the group and child indexes of that row.
 */
package com.elnevex.hxj.view.my.fitmentorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialGroupItem;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialPositionItem;

import java.util.List;

public class MaterialExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<MaterialPositionItem> list;
	/**
	 * Receiver for child-row clicks; it stays null until setOnUpdate is called, and clicks are
	 * ignored until then.
	 */
	private OnCallBackUpdate onUpdate;

	public MaterialExpandableListAdapter(Context context, List<MaterialPositionItem> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null reports zero children, so it expands to nothing.
		return list.get(groupPosition).getMaterialGroupItems() != null ? list.get(groupPosition).getMaterialGroupItems().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getMaterialGroupItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are simply the group and child indexes.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		MaterialPositionItem positionItem = list.get(groupPosition);
		PositionViewHolder positionViewHolder = null;
		// A recycled view with no holder tag gets a freshly inflated, tagged group row instead.
		if (convertView != null) {
			positionViewHolder = (PositionViewHolder) convertView.getTag();
		}
		if (convertView == null || positionViewHolder == null) {
			convertView = mInflater.inflate(R.layout.material_group_item, null);
			positionViewHolder = new PositionViewHolder();
			positionViewHolder.positionImg = (ImageView) convertView.findViewById(R.id.positionImg);
			positionViewHolder.arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
			positionViewHolder.listHeadDescRtLayout = (RelativeLayout) convertView.findViewById(R.id.listHeadDescRtLayout);
			convertView.setTag(positionViewHolder);
		}

		// Expanded groups show the down arrow and the description header; collapsed ones show the
		// forward arrow and hide the header. Both branches set both widgets because holders are
		// reused.
		if (isExpanded) {
			positionViewHolder.arrowImg.setImageResource(R.drawable.ic_arrows_down);
			positionViewHolder.listHeadDescRtLayout.setVisibility(View.VISIBLE);
		} else {
			positionViewHolder.arrowImg.setImageResource(R.drawable.ic_go_arrow);
			positionViewHolder.listHeadDescRtLayout.setVisibility(View.GONE);
		}

		positionViewHolder.positionImg.setImageResource(parsePosition(positionItem.getPosition()));
		return convertView;
	}

	class PositionViewHolder {
		private ImageView positionImg;
		private ImageView arrowImg;
		private RelativeLayout listHeadDescRtLayout;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Children are looked up directly, so this group's child list must be non-null whenever a
		// child view is requested.
		MaterialGroupItem item = list.get(groupPosition).getMaterialGroupItems().get(childPosition);
		MaterialItem materialSelectedItem = item.getMaterialSelectedItem();
		if (materialSelectedItem == null) {
			MyLog.i("materialSelectedItem==null");
			MyLog.i("groupPosition=" + groupPosition + ",childPosition=" + childPosition);
		}
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The click listener is created once per holder and attached to both buttons; only its
		// data changes when the row is rebound.
		if (convertView == null || viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.material_selected_list_item, parent, false);
			viewHolder.detailImg = (ImageView) convertView.findViewById(R.id.detailImg);
			viewHolder.selectedConfigBtn = (Button) convertView.findViewById(R.id.selectedConfigBtn);
			viewHolder.materialNameText = (TextView) convertView.findViewById(R.id.materialNameText);
			viewHolder.amountDescText = (TextView) convertView.findViewById(R.id.amountDescText);
			viewHolder.materialNumText = (TextView) convertView.findViewById(R.id.materialNumText);
			viewHolder.materialParameterText = (TextView) convertView.findViewById(R.id.materialParameterText);

			viewHolder.listener = new MyOnClickListener();
			viewHolder.detailImg.setOnClickListener(viewHolder.listener);
			viewHolder.selectedConfigBtn.setOnClickListener(viewHolder.listener);
			convertView.setTag(viewHolder);
		}

		// 监听器的处理，解决事件错乱的问题
		viewHolder.listener.setData(groupPosition, childPosition, item);
		// A group without a selected material shows an empty row.
		if (materialSelectedItem == null) {
			// Texts are cleared because the holder may earlier have been bound to a filled row.
			viewHolder.materialNameText.setText("");
			viewHolder.materialNumText.setText("");
			viewHolder.materialParameterText.setText("");
			viewHolder.amountDescText.setVisibility(View.GONE);
			viewHolder.selectedConfigBtn.setVisibility(item.getConfigList().size() > 1 ? View.VISIBLE : View.GONE);
			return convertView;
		}
		viewHolder.materialNameText.setText(materialSelectedItem.getMatername());
		// A quantity of 0 is shown as the unlimited text instead of a number.
		if ("0".equals(materialSelectedItem.getQuantity())) {
			viewHolder.materialNumText.setText(context.getResources().getString(R.string.unlimited));
		} else {
			viewHolder.materialNumText.setText(materialSelectedItem.getQuantity());
		}
		viewHolder.materialParameterText.setText(materialSelectedItem.getParameter());
		// Number 0 hides the extra-charge line. Otherwise the balance is shown with a plus sign
		// and a suffix chosen by valuation way: 1 uses yuan_m and anything else uses amount_unit,
		// e.g. balance 200 with way 1 shows +200 then the yuan_m text.
		if ("0".equals(materialSelectedItem.getNumber())) {
			viewHolder.amountDescText.setVisibility(View.GONE);
		} else {
			viewHolder.amountDescText.setVisibility(View.VISIBLE);
			if ("1".equals(materialSelectedItem.getValuationway())) {
				viewHolder.amountDescText.setText("+" + materialSelectedItem.getBalance() + context.getResources().getString(R.string.yuan_m));
			} else {
				viewHolder.amountDescText.setText("+" + materialSelectedItem.getBalance() + context.getResources().getString(R.string.amount_unit));

			}
		}
		// The configuration button appears only when the group offers more than one configuration:
		// two entries show it, one hides it.
		if (item.getConfigList().size() > 1) {
			viewHolder.selectedConfigBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedConfigBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a child row's widgets and its one shared listener, stored as the row view's tag.
	 */
	private static class ViewHolder {
		private ImageView detailImg;
		private Button selectedConfigBtn;
		private TextView materialNameText;
		private TextView amountDescText;
		private TextView materialNumText;
		private TextView materialParameterText;
		private MyOnClickListener listener;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Callbacks for the host screen; of these, the adapter's click handling calls onShowDetail and
	 * onEnterSelectedConfig.
	 */
	public interface OnCallBackUpdate {
		void onDelecteItem(int position, int enterFlag);

		void onShowDetail(MaterialItem item);

		void onEnterSelectedConfig(int groupPosition, int childPosition, MaterialGroupItem item);

		void onPersonProductUpdate();
	}

	public void setOnUpdate(OnCallBackUpdate onUpdate) {
		this.onUpdate = onUpdate;
	}

	/**
	 * Holds the indexes and group item of the row it is attached to. setData runs on every bind,
	 * so a recycled row reports the item it now shows.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private int groupPosition;
		private int childPosition;
		private MaterialGroupItem item;

		public void setData(int groupPosition, int childPosition, MaterialGroupItem item) {
			this.item = item;
			this.childPosition = childPosition;
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detailImg:
				if (onUpdate != null) {
					// Passes the group's selected material, which is null for a row shown empty.
					onUpdate.onShowDetail(item.getMaterialSelectedItem());
				}
				break;
			case R.id.selectedConfigBtn:
				if (onUpdate != null) {
					onUpdate.onEnterSelectedConfig(groupPosition, childPosition, item);
				}
				break;
			}
		}
	}

	/**
	 * Exact-match lookup from position code to group image, e.g. 1003 gives ic_position_ct; codes
	 * matched by no branch fall back to ic_position_cf.
	 */
	private int parsePosition(String position) {
		int resid = R.drawable.ic_position_cf;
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
