/*
 * One entry of the service order list, read from a JSON row. The state and the creation date are
 * kept as strings, and the price is kept as a number.
 */
package com.elnevex.hxj.view.my.serveorder.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

/**
 * 服务单列表的一行（getCousmerOrder 的 rows）
 */
public class ServeOrderItem implements BaseItem {
	private String orderid;
	/** 1接单中 2已接单 3派工中 4已派单 5已完成 6已支付 7已评价 8已取消 */
	private String orderstate;
	/** yyyy-MM-dd */
	private String createdate;
	private String content;
	private double price;

	public ServeOrderItem(JSONObject row) {
		this.orderid = row.optString("orderid");
		this.orderstate = row.optString("orderstate");
		this.createdate = row.optString("createdate");
		this.content = row.optString("content");
		// A missing or non-numeric price becomes 0.
		this.price = row.optDouble("price", 0);
	}

	public String getOrderid() {
		return orderid;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getContent() {
		return content;
	}

	public double getPrice() {
		return price;
	}
}
