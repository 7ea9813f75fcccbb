/*
 * Holds a product id and a per-square-metre price read from JSON.
 */
package com.elnevex.hxj.view.my.fitmentorder.model;

import org.json.JSONObject;

/**
 * 套餐（getProductListByCity的一行）：商品id和每平方米的单价。
 */
public class ComboItem {

	private String id;// 商品id
	private double price;// 单价（元/平方米）

	public ComboItem(JSONObject obj) {
		id = obj.optString("id");
		// A missing or non-numeric price reads as 0.
		price = obj.optDouble("price", 0);
	}

	public String getId() {
		return id;
	}

	public double getPrice() {
		return price;
	}
}
