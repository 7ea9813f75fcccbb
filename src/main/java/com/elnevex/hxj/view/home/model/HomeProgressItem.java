/*
 * Copies six string fields from one JSON object, using lower-case keys that differ from the field
 * names. Missing keys become empty strings through optString, so no getter returns null.
 */
package com.elnevex.hxj.view.home.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

/**
 * One entry of the "project" array in the home response (置顶工程, shown in the progress pager).
 */
public class HomeProgressItem implements BaseItem {

    private String customer;// 业主
    private String projectName;// 楼盘名称
    private String houseType;// 户型
    private String area;// 面积
    private String projectImgurl;// 工程图片
    private String orderId;// 订单id，游客查看装修进度用

    public HomeProgressItem(JSONObject obj) {
        customer = obj.optString("customer");
        // The key is "projectname", all lower case, unlike the field name.
        projectName = obj.optString("projectname");
        houseType = obj.optString("housetype");
        area = obj.optString("area");
        // The image address is kept as a raw string; nothing here checks or loads it.
        projectImgurl = obj.optString("projectimgurl");
        orderId = obj.optString("orderid");
    }

    public String getCustomer() {
        return customer;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getArea() {
        return area;
    }

    public String getProjectImgurl() {
        return projectImgurl;
    }

    public String getOrderId() {
        return orderId;
    }
}
