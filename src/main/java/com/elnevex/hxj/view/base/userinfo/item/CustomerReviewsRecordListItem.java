/*
 * Holds one customer review row; the JSON constructor copies a server object's fields into it, and
 * getters and setters expose them to the review list adapter.
 */
package com.elnevex.hxj.view.base.userinfo.item;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

public class CustomerReviewsRecordListItem implements BaseItem {

	private String customerName;
	private String customerUrl;
	private String reviewsDate;
	private String reviewsNode;
	private float score;
	private String reviewsContent;
	
	/**
	 * Leaves every string null and the score 0, unlike the JSON constructor, which gives empty
	 * strings for missing keys.
	 */
	public CustomerReviewsRecordListItem(){
		
	}
	
	/**
	 * The JSON key names differ from the field names ("customerimage" fills customerUrl,
	 * "projectname" fills reviewsNode), and obj must not be null because every line dereferences
	 * it.
	 */
	public CustomerReviewsRecordListItem(JSONObject obj){
		this.customerName=obj.optString("customer");
		this.customerUrl=obj.optString("customerimage");
		this.reviewsDate=obj.optString("createdate");
		this.reviewsNode=obj.optString("projectname");
		// A missing or non-numeric "score" gives 0.
		this.score=(float)obj.optDouble("score", 0);
		this.reviewsContent=obj.optString("content");
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerUrl() {
		return customerUrl;
	}

	public void setCustomerUrl(String customerUrl) {
		this.customerUrl = customerUrl;
	}

	public String getReviewsDate() {
		return reviewsDate;
	}

	public void setReviewsDate(String reviewsDate) {
		this.reviewsDate = reviewsDate;
	}

	

	public String getReviewsNode() {
		return reviewsNode;
	}

	public void setReviewsNode(String reviewsNode) {
		this.reviewsNode = reviewsNode;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getReviewsContent() {
		return reviewsContent;
	}

	public void setReviewsContent(String reviewsContent) {
		this.reviewsContent = reviewsContent;
	}

}
