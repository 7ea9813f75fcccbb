/*
 * Lists the chosen materials, each with an editable quantity and remark, a computed total price, a
 * position label, and delete and detail actions. getView keeps one ViewHolder per inflated row,
 * and its two TextWatchers and click listener are created once. On each bind they are rebound to
 * the current row's MaterialItem before any text is set, so user edits write straight into the
 * item objects held in list. A quantity edit recomputes the price as quantity times unit price and
 * notifies onCallBackUpdate. The position label opens a picker built from positionList.
 */
package com.elnevex.hxj.view.my.fitmentorder.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.model.PositionItem;
import com.elnevex.hxj.view.my.fitmentorder.ui.MaterialListPopupWindow;
import com.elnevex.hxj.view.my.fitmentorder.ui.MaterialPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 显示已选择的材料
 * 
 */
public class IndividualityAdapter extends BaseAdapter {

	private Context context;
	private List<BaseItem> list;
	private LayoutInflater inflater;
	/**
	 * May stay null: every use is null-checked, so without it deletes and quantity updates just
	 * skip the notification.
	 */
	private MaterialExpandableListAdapter.OnCallBackUpdate onCallBackUpdate;
	/**
	 * Passed unchanged to onDelecteItem together with the row position.
	 */
	private int enterFlag; 
	/**
	 * Used both to show the name matching an item's position id and to build the position picker,
	 * whose indexes follow this list's order.
	 */
	private List<PositionItem> positionList;

	public IndividualityAdapter(Context context, List<BaseItem> list,int enterFlag,List<PositionItem> materPositionList) {
		super();
		this.context = context;
		this.list = list;
		this.enterFlag = enterFlag;
		inflater = LayoutInflater.from(context);
		this.positionList = materPositionList;
	}

	public void setOnCallBackUpdate(MaterialExpandableListAdapter.OnCallBackUpdate onCallBackUpdate) {
		this.onCallBackUpdate = onCallBackUpdate;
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Every element of list must be a MaterialItem, or this cast throws.
		final MaterialItem item = (MaterialItem) list.get(position);

		if (convertView != null) {
			viewHolder =  (ViewHolder)convertView.getTag();
		}
		if (convertView == null || viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.individuality_list_item, parent, false);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			viewHolder.positionText = (TextView) convertView.findViewById(R.id.positionText);
			viewHolder.numberEdit = (EditText) convertView.findViewById(R.id.numberEdit);
			viewHolder.remarkEdit = (EditText) convertView.findViewById(R.id.remarkEdit);
			viewHolder.totalPriceText = (TextView) convertView.findViewById(R.id.totalPriceText);
			viewHolder.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
			viewHolder.detailRtLayout = (RelativeLayout) convertView.findViewById(R.id.detailRtLayout);

			viewHolder.textWatcher = new MyTextWatcher(viewHolder);
			viewHolder.numberEdit.addTextChangedListener(viewHolder.textWatcher);
			viewHolder.remarkWatcher = new RemarkTextWatcher(viewHolder);
			viewHolder.remarkEdit.addTextChangedListener(viewHolder.remarkWatcher);
			viewHolder.listener = new MyOnClickListener();
			viewHolder.deleteImg.setOnClickListener(viewHolder.listener);
			viewHolder.detailRtLayout.setOnClickListener(viewHolder.listener);
			viewHolder.positionText.setOnClickListener(viewHolder.listener);
			convertView.setTag(viewHolder);

		}
		// Rebinding must happen before the setText calls below. setText fires the watchers, which
		// write into whatever item they hold, so binding later would write this row's text into
		// the previously shown item.
		viewHolder.listener.setData(item,position,parent);
		viewHolder.textWatcher.setData(item);
		viewHolder.remarkWatcher.setData(item);
		viewHolder.nameText.setText(item.getMatername());
		// Example: a stored quantity of "0" shows an empty field. Clearing the field parses as 0
		// and stores "0" again, so the value round-trips.
		if("0".equals(item.getQuantity())){
			viewHolder.numberEdit.setText("");			
		}else{
			viewHolder.numberEdit.setText(item.getQuantity());		
		}
		// The item's price is the line total that MyTextWatcher stores as quantity times unit
		// price, not the unit price.
		viewHolder.totalPriceText.setText(MathFormat.formatDouble(Double.parseDouble(item.getPrice())));
		for(PositionItem positionItem:positionList){
			// The whole list is scanned, so if several ids match, the last match's name is shown.
			if(positionItem.getId().equals(item.getPosition())) viewHolder.positionText.setText(positionItem.getName());
		}
		// This setText also triggers RemarkTextWatcher, which stores the trimmed text back into
		// the item; for example, " abc " becomes "abc".
		viewHolder.remarkEdit.setText(item.getRemark());
		return convertView;
	}

	private class MyTextWatcher implements TextWatcher {

		private ViewHolder viewHolder;
		private MaterialItem item;

		public MyTextWatcher(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		public void setData(MaterialItem item) {
			this.item = item;
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: text "3" with unit price "12.5" stores quantity "3" and price "37.5" and
			// shows formatDouble(37.5). Empty text counts as 0 and stores price "0.0".
			int num = 0;
			if(!StringUtil.isEmpty(s.toString())){
				num = Integer.parseInt(s.toString());
			}
			double price = Double.parseDouble(item.getUnitprice());
			item.setQuantity(""+num);
			item.setPrice((num * price)+"");
			// Updates only this row's total label in place. No notifyDataSetChanged is called
			// here, so the row is not rebuilt while the user types.
			viewHolder.totalPriceText.setText(MathFormat.formatDouble(num * price));

			// Fires on every text change, including the setText calls getView makes while binding
			// a row.
			if (onCallBackUpdate != null) {
				onCallBackUpdate.onPersonProductUpdate();
			}
		}
	}
	
	private class RemarkTextWatcher implements TextWatcher {

		private ViewHolder viewHolder;
		private MaterialItem item;

		public RemarkTextWatcher(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		public void setData(MaterialItem item) {
			this.item = item;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the EditText rather than the Editable; both hold the same text after the
			// change.
			item.setRemark(viewHolder.remarkEdit.getText().toString().trim());
			MyLog.i(viewHolder.remarkEdit.getText().toString().trim());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	class MyOnClickListener implements View.OnClickListener {
		private MaterialItem item;
		private ViewGroup parent;
		private int position;

		/**
		 * Called on every bind so the single listener per row view acts on the item and position
		 * currently shown.
		 */
		public void setData(MaterialItem item,int position,ViewGroup parent) {
			this.item = item;
			this.position = position;
			this.parent = parent;
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.deleteImg:
				if (onCallBackUpdate != null) {
					// Nothing is removed here: deletion is left to the callback, and without one
					// the click does nothing.
					onCallBackUpdate.onDelecteItem(position,enterFlag);
				}
				break;
			case R.id.detailRtLayout:
				MaterialPopupWindow popup = new MaterialPopupWindow(context);
				popup.showPopup(item,parent);
				break;
			case R.id.positionText:
				// Names are added in positionList order, so the index the picker reports maps
				// directly back into positionList.
				List<String> positionNames = new ArrayList<String>();
				for(int i = 0;i<positionList.size();i++){
					positionNames.add(positionList.get(i).getName());
				}
				MaterialListPopupWindow popupPosition = new MaterialListPopupWindow(context,positionNames);
				popupPosition.setOnCallBackListener(new MaterialListPopupWindow.OnCallBackListListener() {
					@Override
					public void onListener(int position) {
						((TextView)v).setText(positionList.get(position).getName());
						// The callback's position parameter is the picker index, not the row
						// position. The label and the item's position id are updated together
						// without rebinding the list.
						item.setPosition(positionList.get(position).getId());
					}
				});
				popupPosition.showPopup(v);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * One holder per inflated row view. It keeps the watchers and listener so each is attached to
	 * its views only once, and a rebind only swaps the item they act on.
	 */
	private static class ViewHolder {
		private TextView nameText;
		private TextView positionText;
		private EditText numberEdit;
		private MyTextWatcher textWatcher;
		private RemarkTextWatcher remarkWatcher;
		private MyOnClickListener listener;
		private TextView totalPriceText;
		private ImageView deleteImg;
		private EditText remarkEdit;
		private RelativeLayout detailRtLayout;
	}
}
