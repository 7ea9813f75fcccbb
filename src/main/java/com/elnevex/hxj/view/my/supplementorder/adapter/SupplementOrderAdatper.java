/*
 * Binds SupplementOrderItem rows from the inherited list into reused supplement_order_list_item
 * views. getView splits each item's supplement time on "-" into year, month and day. It shows the
 * year label only on the first row or when the year differs from the previous row, which
 * isSameYear decides. It then fills project name, amount, the state text from getState and the
 * number. parseDate is shared by getView and isSameYear, and a null result or a wrong part count
 * hides the date.
 */
package com.elnevex.hxj.view.my.supplementorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.view.my.supplementorder.model.SupplementOrderItem;

public class SupplementOrderAdatper extends BaseListAdapter {

	/**
	 * Field initializers run after super(context) returns, so these reads rely on the base
	 * constructor having set mContext.
	 */
	private String month = mContext.getResources().getString(R.string.month);
	private String amount = mContext.getResources().getString(R.string.amount_desc);
	
	public SupplementOrderAdatper(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView without a ViewHolder tag is treated like a missing one, and a
		// fresh row is inflated.
		ViewHolder viewHolder = null;
		final SupplementOrderItem orderItem = (SupplementOrderItem) list.get(position);
		if(convertView != null) {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if(convertView == null || viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.supplement_order_list_item, null);
			
			viewHolder.yearText = (TextView) convertView.findViewById(R.id.yearText);
			viewHolder.monthText = (TextView) convertView.findViewById(R.id.monthText);
			viewHolder.dayText = (TextView) convertView.findViewById(R.id.dayText);
			viewHolder.projectNameText = (TextView) convertView.findViewById(R.id.projectNameText);
			viewHolder.amountText = (TextView) convertView.findViewById(R.id.amountText);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.stateText);
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.numberText);
            
            convertView.setTag(viewHolder);
		}
		// Only a value with exactly two hyphens yields three parts. A value without a hyphen gives
		// one part, and an empty one gives null; both go to the else branch.
		String[] dateArray = parseDate(orderItem.getSupplementTime());
		if(dateArray != null && dateArray.length == 3) {
			// Checking position 0 first short-circuits the call, so isSameYear never reads
			// list.get(-1).
			if(position == 0 || !isSameYear(position, orderItem)) {
				viewHolder.yearText.setVisibility(View.VISIBLE);
				viewHolder.yearText.setText(dateArray[0]);
			} else {
				viewHolder.yearText.setVisibility(View.GONE);
			}
			viewHolder.monthText.setText(dateArray[1] + month);
			viewHolder.dayText.setText(dateArray[2]);
		} else {
			// The blanking is needed because a recycled row still shows the previous item's date.
			viewHolder.yearText.setVisibility(View.GONE);
			viewHolder.monthText.setText("");
			viewHolder.dayText.setText("");
		}
		
		String content = orderItem.getProjectName();
		if(!TextUtils.isEmpty(content)) {
			viewHolder.projectNameText.setText(content);
		} else {
			viewHolder.projectNameText.setText("");
		}
		
		// Only the exact text "0" shows "--". Any other value goes through Double.parseDouble,
		// which throws on empty or non-numeric text.
		if("0".equals(orderItem.getSupplementAmount())) {
			viewHolder.amountText.setText("--");
		} else {
			viewHolder.amountText.setText(MathFormat.formatMicrometer(Double.parseDouble(orderItem.getSupplementAmount())) + mContext.getResources().getString(R.string.amount_unit));
		}
		// The state text must be an integer for parseInt, and codes outside 1–9 make getState
		// return null.
		viewHolder.stateText.setText(getState(Integer.parseInt(orderItem.getState())));
		viewHolder.numberText.setText(orderItem.getSupplementNumber());
		
		return convertView;
	}

	// 是否与上一条记录同一年
	private boolean isSameYear(int position, SupplementOrderItem item) {
		// Precondition: position is at least 1 and this item's date already split into three
		// parts, which getView checks. If the previous row's date doesn't split into three parts,
		// the result is false and the year label shows.
		String[] yearArray = parseDate(item.getSupplementTime());
		String[] oldYearArray = parseDate(((SupplementOrderItem)list.get(position - 1)).getSupplementTime());
		if(oldYearArray != null && oldYearArray.length == 3) {
			return oldYearArray[0].equals(yearArray[0]);
		}
		return false;
	}
	
	/**
	 * Returns null for null or empty input, so every caller checks for null before indexing.
	 */
	private String[] parseDate(String date) {
		if(!TextUtils.isEmpty(date)) {
			return date.split("-");
		}
		return null;
	}
	
	/**
	 * Maps state codes 1 to 9 to string resources, and any other code leaves the result null.
	 */
	private String getState(int flag) { 
		String state = null;
		switch(flag) { 
		case 1 : 
			state = mContext.getResources().getString(R.string.supplement_save); 
			break; 
		case 2 : 
			state = mContext.getResources().getString(R.string.supplement_submit); 
			break; 
		case 3 : 
			state = mContext.getResources().getString(R.string.supplement_submit_cancel); 
			break; 
		case 4 : 
			state = mContext.getResources().getString(R.string.supplement_payed); 
			break; 
		case 5 : 
			state = mContext.getResources().getString(R.string.supplement_back_payed); 
			break; 
		case 6 : 
			state = mContext.getResources().getString(R.string.supplement_order_confirm); 
			break; 
		case 7 : 
			state = mContext.getResources().getString(R.string.supplement_task_publish);
			break; 
		case 8 : 
			state = mContext.getResources().getString(R.string.supplement_task_distribute); 
			break; 
		case 9 : 
			state = mContext.getResources().getString(R.string.supplement_cancel);
			break; 
		} 
		return state; 
	} 
		
	/**
	 * Caches the row's TextView lookups and is stored as the row's tag, so findViewById runs only
	 * when a row is inflated.
	 */
	final static class ViewHolder {
		TextView yearText;
		TextView monthText;
		TextView dayText;
		TextView projectNameText;
		TextView amountText;
		TextView stateText;
		TextView numberText;
	}

}
