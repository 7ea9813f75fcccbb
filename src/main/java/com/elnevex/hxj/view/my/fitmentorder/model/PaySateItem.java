/*
 * Keeps one payment's fields from JSON exactly as strings, including the amount and the
 * percentage, so any arithmetic or state check is left to callers. Missing keys become empty
 * strings.
 */
package com.elnevex.hxj.view.my.fitmentorder.model;

import org.json.JSONObject;

/**
 * 装修订单的一笔付款（paymessage的一项）：0 定金，1 首笔款，2 尾款。state为"3"表示已付。
 */
public class PaySateItem {

	private String id;// 付款id
	private String reciveamount;// 应收金额
	private String state;// 付款状态
	private String percent;// 占总价的百分比
	private String planrecivetime;// 计划收款时间

	public PaySateItem(JSONObject obj) {
		id = obj.optString("id");
		// The amount stays a string and must be parsed before any sums.
		reciveamount = obj.optString("reciveamount");
		state = obj.optString("state");
		percent = obj.optString("percent");
		planrecivetime = obj.optString("planrecivetime");
	}

	public String getId() {
		return id;
	}

	public String getReciveamount() {
		return reciveamount;
	}

	public String getState() {
		return state;
	}

	public String getPercent() {
		return percent;
	}

	public String getPlanrecivetime() {
		return planrecivetime;
	}
}
