/*
 * Detail of one service order, read once from a JSON object and exposed only through getters. It
 * holds the order's place and state, the repair content and, in the same flat object, the assigned
 * worker's id, name, grade, phone and avatar. There are no setters.
 */
package com.elnevex.hxj.view.my.serveorder.model;

import org.json.JSONObject;

/**
 * 服务单详情（getServiceOrderInfo 返回的 data）；维修师傅的字段在派单后才有
 */
public class ServeOrderDetailItem {
	private String ordernumber;
	private String orderstate;
	private String city;
	private String area;
	private String address;
	/** "0"为不在保期 */
	private String isrepair;
	private String workstarttime;
	private String repaircontent;
	private String workerid;
	/** 师傅姓名 */
	private String realname;
	private String grade;
	/** 师傅手机 */
	private String mobile;
	/** 师傅头像 */
	private String headimage;
	/** 维修费，没有时为"" */
	private String repairpay;

	/**
	 * Every field is copied as text with optString, so numbers such as the grade or the fee stay
	 * strings. Keys that are not yet present, such as the worker fields before dispatch, read as
	 * empty strings rather than null.
	 */
	public ServeOrderDetailItem(JSONObject data) {
		this.ordernumber = data.optString("ordernumber");
		this.orderstate = data.optString("orderstate");
		this.city = data.optString("city");
		this.area = data.optString("area");
		this.address = data.optString("address");
		this.isrepair = data.optString("isrepair");
		// Kept exactly as the server sends it; no date parsing is done here.
		this.workstarttime = data.optString("workstarttime");
		this.repaircontent = data.optString("repaircontent");
		this.workerid = data.optString("workerid");
		this.realname = data.optString("realname");
		this.grade = data.optString("grade");
		this.mobile = data.optString("mobile");
		this.headimage = data.optString("headimage");
		this.repairpay = data.optString("repairpay");
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getIsrepair() {
		return isrepair;
	}

	public String getWorkstarttime() {
		return workstarttime;
	}

	public String getRepaircontent() {
		return repaircontent;
	}

	public String getWorkerid() {
		return workerid;
	}

	public String getRealname() {
		return realname;
	}

	public String getGrade() {
		return grade;
	}

	public String getMobile() {
		return mobile;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getRepairpay() {
		return repairpay;
	}
}
