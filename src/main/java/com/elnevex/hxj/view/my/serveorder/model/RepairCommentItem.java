/*
 * One customer review of a repair worker, copied from a JSON row with no setters afterwards. Text
 * keys that are absent become empty strings.
 */
package com.elnevex.hxj.view.my.serveorder.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

/**
 * 客户对维修师傅的一条评价（getWorkerInfo 的 rows）
 */
public class RepairCommentItem implements BaseItem {
	private String customer;
	private String content;
	private String createdate;
	private double score;
	private String headImage;

	public RepairCommentItem(JSONObject row) {
		this.customer = row.optString("customer");
		this.content = row.optString("content");
		this.createdate = row.optString("createdate");
		// A missing or non-numeric score reads as 0.
		this.score = row.optDouble("score", 0);
		// The customer's avatar comes from the "customerimage" key.
		this.headImage = row.optString("customerimage");
	}

	public String getCustomer() {
		return customer;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedate() {
		return createdate;
	}

	public double getScore() {
		return score;
	}

	/**
	 * 客户头像
	 */
	public String getHeadImage() {
		return headImage;
	}
}
