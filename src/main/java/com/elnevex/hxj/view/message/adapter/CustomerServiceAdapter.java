/*
 * Binds each CustomerServiceItem in the inherited list to a customer_service_item row. Each row
 * shows the agent's name, an avatar fetched through UniversalImageLoader with a default avatar
 * drawable, and an online or offline label. Rows are recycled: a ViewHolder stored as the view's
 * tag caches the three child views.
 */
package com.elnevex.hxj.view.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.message.model.CustomerServiceItem;

public class CustomerServiceAdapter extends BaseListAdapter {
	private UniversalImageLoader imgLoader = null;
	public CustomerServiceAdapter(Context context) {
		super(context);
        imgLoader  = new UniversalImageLoader(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element of the inherited list must be a CustomerServiceItem, or this cast fails.
		CustomerServiceItem customerItem = (CustomerServiceItem) list.get(position);
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} 
		// A recycled view that carries no ViewHolder tag is handled like no view and inflated
		// again.
		if (convertView == null ||  holder == null) {
			convertView = mInflater.inflate(R.layout.customer_service_item, parent,false);
			holder = new ViewHolder();
			holder.customerServiceAvatarImg = (RoundBitmapImageView) convertView.findViewById(R.id.customerServiceAvatarImg);
			holder.customerServiceNameText = (TextView) convertView.findViewById(R.id.customerServiceNameText);
			holder.isonlineText = (TextView) convertView.findViewById(R.id.isonlineText);
			convertView.setTag(holder);
		}
		holder.customerServiceNameText.setText(customerItem.getCustomerName());
		imgLoader.imgLoader(customerItem.getCustomerUrl(), holder.customerServiceAvatarImg,  R.drawable.ic_default_avatar,false);
		// Only the exact string "1" counts as online; "0", "true" or any other value shows
		// offline.
		if(customerItem.getIsOnline().equals("1")){
			holder.isonlineText.setText(mContext.getString(R.string.online));
		}else{
			holder.isonlineText.setText(mContext.getString(R.string.offline));			
		}
		return convertView;
	}

	public static class ViewHolder {
		private RoundBitmapImageView customerServiceAvatarImg;
		private TextView customerServiceNameText;
		private TextView isonlineText;
	}
}
