/*
 * Builds rows for a list of service orders, grouping them by year. Each row splits the order's
 * creation date into year, month and day, and shows the year label only on the first row or where
 * the year differs from the row above. getView reuses the ViewHolder cached on the view's tag,
 * then fills in the project name, the amount and a state label from getState. It hides the arrow
 * for state 8, which getState labels with has_cancel. parseDate, isSameYear and getState are
 * helpers that getView calls.
 */
package com.elnevex.hxj.view.my.serveorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.view.my.serveorder.model.ServeOrderItem;

public class ServeOrderAdatper extends BaseListAdapter {

	/**
	 * These initializers read mContext and depend on the base constructor having set it. Java runs
	 * field initializers only after super(context) returns.
	 */
	private String month = mContext.getResources().getString(R.string.month);
	private String amount = mContext.getResources().getString(R.string.amount_desc);
	
	public ServeOrderAdatper(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ServeOrderItem orderItem = (ServeOrderItem) list.get(position);
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || holder == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.serve_order_list_item, null);
			holder.yearText = (TextView) convertView.findViewById(R.id.yearText);
			holder.monthText = (TextView) convertView.findViewById(R.id.monthText);
			holder.dayText = (TextView) convertView.findViewById(R.id.dayText);
			holder.projectNameText = (TextView) convertView
					.findViewById(R.id.projectNameText);
			holder.amountText = (TextView) convertView.findViewById(R.id.amountText);
			holder.stateText = (TextView) convertView.findViewById(R.id.stateText);
			holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
			convertView.setTag(holder);
		}
		
		String[] dateArray = parseDate(orderItem.getCreatedate());
		// Only a date that splits into exactly three dash-separated parts is shown. Otherwise the
		// date views keep whatever a recycled row last displayed.
		if (dateArray != null && dateArray.length == 3) {
			// Checking position 0 first short-circuits the call, so isSameYear never reads index
			// -1.
			if (position == 0 || !isSameYear(position, orderItem)) {
				holder.yearText.setVisibility(View.VISIBLE);
				holder.yearText.setText(dateArray[0]);
			} else  {
				holder.yearText.setVisibility(View.GONE);
			}
			
			holder.monthText.setText(dateArray[1] + month);
			holder.dayText.setText(dateArray[2]);
		}
		
		String projectName = orderItem.getContent();
		// An empty name leaves a recycled row's previous project text in place.
		if (!TextUtils.isEmpty(projectName)) {
			holder.projectNameText.setText(projectName);
		}
		// A price of exactly 0 shows "--" after the amount label. Any other price is formatted by
		// formatMicrometer and followed by the amount unit.
		if (orderItem.getPrice() == 0) {
			holder.amountText.setText(amount + "--");
		} else {
			holder.amountText.setText(amount
					+ MathFormat.formatMicrometer(orderItem.getPrice()) + mContext.getResources().getString(R.string.amount_unit));
		}
		// orderstate is stored as a string and parsed here and again below, so a non-numeric value
		// throws NumberFormatException. Values outside 1 to 8 make getState return null.
		holder.stateText.setText(getState(Integer.parseInt(orderItem.getOrderstate())));
		if (Integer.parseInt(orderItem.getOrderstate()) == 8) {
			holder.arrowImg.setVisibility(View.INVISIBLE);
		} else {
			holder.arrowImg.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Compares the year of this row's date with the year of the row just above it. The caller
	 * guarantees position > 0 and that the current date has three parts. If the previous row's
	 * date is empty or malformed, the method returns false, so this row shows its year.
	 */
	private boolean isSameYear(int position, ServeOrderItem orderItem) {
		String[] dateArray = parseDate(orderItem.getCreatedate());
		orderItem = (ServeOrderItem) list.get(position - 1);
		String[] oldDateArray = parseDate(orderItem.getCreatedate());
		
		if (oldDateArray != null && oldDateArray.length == 3
				&& oldDateArray[0].equals(dateArray[0])) {
			return true;
		}
		return false;
	}
	
	/**
	 * Splits on "-", so a value shaped year-month-day yields three parts. Null or empty input
	 * returns null, which callers check before indexing.
	 */
	private String[] parseDate(String time) {
		if (!TextUtils.isEmpty(time)) {
			return time.split("-");
		}
		return null;
	}
	
	/**
	 * Maps order states 1 through 8 to their display strings. Any other value leaves state null.
	 */
	private String getState(int flag) {
		String state = null;
		
		switch (flag) {
		case 1:
			state = mContext.getResources().getString(R.string.accept_doing);
			break;
		case 2:
			state = mContext.getResources().getString(R.string.has_accepted);
			break;
		case 3:
			state = mContext.getResources().getString(R.string.send_order_doing);
			break;
		case 4:
			state = mContext.getResources().getString(R.string.sended_order);
			break;
		case 5:
			state = mContext.getResources().getString(R.string.order_finish);
			break;
		case 6:
			state = mContext.getResources().getString(R.string.has_paid);
			break;
		case 7:
			state = mContext.getResources().getString(R.string.has_comment);
			break;
		case 8:
			state = mContext.getResources().getString(R.string.has_cancel);
			break;
		}
		
		return state;
	}

	static final class ViewHolder {
		TextView yearText;
		TextView monthText;
		TextView dayText;
		TextView projectNameText;
		TextView amountText;
		TextView stateText;
		ImageView arrowImg;
	}
}
