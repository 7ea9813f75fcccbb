/*
 * Reads a service person's id, display name, avatar address and online flag from one JSON object,
 * keeping all four as strings.
 */
package com.elnevex.hxj.view.message.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

/**
 * 客服人员（QUERY_CUSTOMER_SERVICE 的一行）；isonline 为"1"表示在线
 */
public class CustomerServiceItem implements BaseItem {
	private String customerId;
	private String customerName;
	private String customerUrl;
	private String isOnline;

	public CustomerServiceItem(JSONObject obj) {
		customerId = obj.optString("id");
		customerName = obj.optString("realname");
		customerUrl = obj.optString("headimage");
		// Kept as the raw string; it isn't converted to a boolean here.
		isOnline = obj.optString("isonline");
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerUrl() {
		return customerUrl;
	}

	public String getIsOnline() {
		return isOnline;
	}
}
