/*
 * Holds one feature entry parsed from a JSON object: its display fields plus a list of
 * FeatureDetailItem built from the nested images field. FeatureListAdapter shows the display
 * fields in list rows, and it uses ispraise and number for the praise state and count.
 */
package com.elnevex.hxj.view.feature.model;

import com.elnevex.hxj.model.BaseItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureItem implements BaseItem {

	private String address;// 地址
	private String area;// 面积
	private String description;// 特色描述
	private String headimageurl;// 申请用户头像
	private String housetype;// 楼盘户型
	private String id;// 特色id
	private String ispraise;// 当前用户是否已点赞得标志
	private String number;// 点赞数量
	private String projectname;// 楼盘名称
	private String showimageurl;// 列表图
	private String stick;// 是否置顶标志
	private List<FeatureDetailItem> featureDetailList;

	/**
	 * Scalar fields use optString, so missing keys become empty strings rather than null.
	 */
	public FeatureItem(JSONObject object) {
		this.address = object.optString("address");
		this.area = object.optString("area");
		this.description = object.optString("description");
		this.headimageurl = object.optString("headimageurl");
		this.housetype = object.optString("housetype");
		this.id = object.optString("id");
		this.ispraise = object.optString("ispraise");
		this.number = object.optString("number");
		this.projectname = object.optString("projectname");
		this.showimageurl = object.optString("showimageurl");
		this.stick = object.optString("stick");

		// The list is created before parsing, so it is empty rather than null when the images
		// field cannot be parsed.
		this.featureDetailList = new ArrayList<FeatureDetailItem>();
		try {
			// images is read as text and parsed again, which works whether the field holds a JSON
			// array or a string containing one. A missing field or invalid text makes the
			// JSONArray constructor throw; the catch below prints the stack trace and leaves the
			// list empty.
			JSONArray detailArray = new JSONArray(object.optString("images"));
			for (int i = 0; i < detailArray.length(); i++) {
				// Each element must be a JSON object, because optJSONObject returns null otherwise
				// and FeatureDetailItem reads from the object it receives.
				FeatureDetailItem item = new FeatureDetailItem(
						detailArray.optJSONObject(i));
				featureDetailList.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHeadimageurl() {
		return headimageurl;
	}

	public void setHeadimageurl(String headimageurl) {
		this.headimageurl = headimageurl;
	}

	public String getHousetype() {
		return housetype;
	}

	public void setHousetype(String housetype) {
		this.housetype = housetype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIspraise() {
		return ispraise;
	}

	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getShowimageurl() {
		return showimageurl;
	}

	public void setShowimageurl(String showimageurl) {
		this.showimageurl = showimageurl;
	}

	public String getStick() {
		return stick;
	}

	public void setStick(String stick) {
		this.stick = stick;
	}

	public List<FeatureDetailItem> getFeatureDetailList() {
		return featureDetailList;
	}

	public void setFeatureDetailList(List<FeatureDetailItem> featureDetailList) {
		this.featureDetailList = featureDetailList;
	}

}
