/*
 * Holds one material option parsed from JSON, keeping every value as the JSON's text, plus a list
 * of image entries and a selection flag that the JSON does not set. MaterialGroupItem builds these
 * and marks one selected, and SelectedConfigAdapter changes the flag when a row is tapped.
 * MaterialPositionItem reads balance and valuationway from the selected item to total the extra
 * money.
 */
package com.elnevex.hxj.view.my.fitmentorder.model;

import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.model.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialItem implements BaseItem,Serializable{
	/**
	 * Must be numeric text for a selected item, since the position total parses it with
	 * Double.parseDouble.
	 */
	private String balance;//余额
	private String cfgid;//方案编码
	private String detailid;//方案编码编号
	private String groups;//工程分组名
	private String number;//编码
	private String matername;//辅材名称
	private String unitname;//单位名称
	/**
	 * The adapter shows "0" as unlimited.
	 */
	private String quantity;//辅材数量
	private String imageUrl;// 辅材图片
	private String productmodel;//产品型号
	private String factorymodel;//厂家型号
	private String parameter;//详细参数说明
	private String unitprice;//单价
	private String price;//总价
	/**
	 * A value of "1" scales balance by area and "2" adds it once; MaterialPositionItem logs any
	 * other value and adds nothing.
	 */
	private String valuationway;//计价方式
	private String remark;//备注
	private String position;//位置
	private String scheme;//方案标题
	/**
	 * Null for instances built by the no-arg constructor until setImages is called; the JSON
	 * constructor always sets a list.
	 */
	private List<ImageItem> images;
	
	/**
	 * Defaults to false and is never read from JSON.
	 */
	private boolean isSelected;
	
	public List<ImageItem> getImages() {
		return images;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCfgid() {
		return cfgid;
	}

	public void setCfgid(String cfgid) {
		this.cfgid = cfgid;
	}

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMatername() {
		return matername;
	}

	public void setMatername(String matername) {
		this.matername = matername;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getProductmodel() {
		return productmodel;
	}

	public void setProductmodel(String productmodel) {
		this.productmodel = productmodel;
	}

	public String getFactorymodel() {
		return factorymodel;
	}

	public void setFactorymodel(String factorymodel) {
		this.factorymodel = factorymodel;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getValuationway() {
		return valuationway;
	}

	public void setValuationway(String valuationway) {
		this.valuationway = valuationway;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
	
	public void setImages(List<ImageItem> images) {
		this.images = images;
	}


	/**
	 * Leaves every field at its default, so the strings and images are all null.
	 */
	public MaterialItem() {
	}
	public MaterialItem(JSONObject obj) {
		
		// optString gives empty text for missing keys, so a missing key leaves its field empty
		// rather than null.
		balance = obj.optString("balance");
		cfgid = obj.optString("cfgid");
		detailid = obj.optString("detailid");
		groups = obj.optString("groups");
		number = obj.optString("number");
		matername = obj.optString("matername");
		unitname = obj.optString("unitname");
		quantity = obj.optString("quantity");
		// The JSON key is the all-lowercase "imageurl".
		imageUrl = obj.optString("imageurl");
		productmodel = obj.optString("productmodel");
		factorymodel = obj.optString("factorymodel");
		parameter = obj.optString("parameter");
		unitprice = obj.optString("unitprice");
		price = obj.optString("price");
		valuationway = obj.optString("valuationway");
		remark = obj.optString("remark");
		position = obj.optString("position");
		scheme = obj.optString("scheme");
		images = new ArrayList<ImageItem>();
		try {
			// A missing "images" key gives empty text, which throws a JSONException here. It is
			// caught, and images keeps whatever entries were added before the failure, or stays
			// empty.
			JSONArray ary = new JSONArray(obj.optString("images"));
			for (int i = 0; i < ary.length(); i++) {
				JSONObject jsonObj = ary.optJSONObject(i);
				ImageItem item = new ImageItem();
				// Only each entry's "imageurl" is kept; any other keys in an image object are
				// ignored.
				item.setImgURL(jsonObj.optString("imageurl"));
				images.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
