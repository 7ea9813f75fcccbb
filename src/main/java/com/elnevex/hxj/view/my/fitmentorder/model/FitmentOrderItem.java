/*
 * Holds one order read from a JSON object. Text fields are copied by key, area and deposit are
 * read as numbers, and the "paymessage" list becomes PaySateItem entries. Only the constructor
 * parses; the getters and setters just read and overwrite the stored values.
 */
package com.elnevex.hxj.view.my.fitmentorder.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FitmentOrderItem {
	private String ordernumber;
	private String orderid;
	private String city;
	private String area;
	private String address;
	private String customName;
	private String housetype;
	private String ordername;
	/**
	 * Stays 0 when the JSON has no "orderarea" or holds null there. Deposit follows the same rule
	 * through its default of 0.
	 */
	private double orderarea = 0;
	private String orderstate;
	private String ordertime;
	private double deposit;
	private String excepttime;
	private String measuretime;
	private String downpayment;
	private String processname; 
	private String endtime;
	private String finalpayment;
	/**
	 * Starts as an empty list, so the constructor can append to it. getPayItems returns an empty
	 * list rather than null when "paymessage" is absent or unreadable, until setPayItems replaces
	 * it.
	 */
	private List<PaySateItem> payItems=new ArrayList<PaySateItem>();
	
	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public List<PaySateItem> getPayItems() {
		return payItems;
	}

	public void setPayItems(List<PaySateItem> payItems) {
		this.payItems = payItems;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHousetype() {
		return housetype;
	}

	public void setHousetype(String housetype) {
		this.housetype = housetype;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}
	public String getOrdername() {
		return ordername;
	}

	public void setOrdername(String ordername) {
		this.ordername = ordername;
	}

	public double getOrderarea() {
		return orderarea;
	}

	public void setOrderarea(double orderarea) {
		this.orderarea = orderarea;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public String getExcepttime() {
		return excepttime;
	}

	public void setExcepttime(String excepttime) {
		this.excepttime = excepttime;
	}

	public String getMeasuretime() {
		return measuretime;
	}

	public void setMeasuretime(String measuretime) {
		this.measuretime = measuretime;
	}

	public String getDownpayment() {
		return downpayment;
	}

	public void setDownpayment(String downpayment) {
		this.downpayment = downpayment;
	}

	public String getProcessname() {
		return processname;
	}

	public void setProcessname(String processname) {
		this.processname = processname;
	}

	public String getFinalpayment() {
		return finalpayment;
	}

	public void setFinalpayment(String finalpayment) {
		this.finalpayment = finalpayment;
	}

	public FitmentOrderItem(JSONObject obj) {
		// optString yields empty text for a missing key, so a missing key leaves its text field
		// empty rather than null.
		ordernumber = obj.optString("ordernumber");
		orderid = obj.optString("orderid");
		city = obj.optString("city");
		area = obj.optString("area");
		address = obj.optString("address");
		// The JSON key is all lowercase even though the field is camel case.
		customName = obj.optString("customname");
		housetype = obj.optString("housetype");
		ordername = obj.optString("ordername");
		// isNull is true for a missing key and for JSON null, so the guard keeps the default there
		// instead of the NaN that optDouble would give.
		if (!obj.isNull("orderarea"))
			orderarea = obj.optDouble("orderarea");
		orderstate = obj.optString("orderstate");
		ordertime = obj.optString("ordertime");
		if (!obj.isNull("deposit"))
			deposit = obj.optDouble("deposit");
		excepttime =obj.optString("excepttime");
		measuretime = obj.optString("measuretime");
		downpayment =obj.optString("downpayment");
		processname = obj.optString("processname");
		endtime = obj.optString("endtime");
		finalpayment = obj.optString("finalpayment");
		try {
			// The value is read as text and parsed again, so it works whether the JSON holds an
			// array or a string containing one. A missing key gives empty text, which throws and
			// is caught below.
			JSONArray jsonArray = new JSONArray(obj.optString("paymessage"));
			for(int i=0;i<jsonArray.length();i++){
				payItems.add(new PaySateItem(jsonArray.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
