/*
 * Parses the home screen data object into four lists (experience, product, project and top-banner
 * entries) and three link strings. Each of the seven keys is read as text and parsed again as a
 * JSON array inside its own try block. A bad or missing key therefore only leaves its own part
 * empty or null, while the rest still load. The four lists are never null right after
 * construction. Each link stays null when its array is missing, empty or unreadable.
 */
package com.elnevex.hxj.view.home.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeItem {
    
    /**
     * 置顶工程
     */
    private List<HomeProgressItem> progressList;
    /**
     * 顶部滚动图片
     */
    private List<HomeTopItem> topImgs;
    /**
     * 高效体验
     */
    private List<HomeExperienItem> experienList = new ArrayList<HomeExperienItem>();
    /**
     * 放心品牌
     */
    private List<HomeProductItem> productList;
    
    /**
     * 产品中心URL
     */
    private String homeproductUrl;
    /**
     * 软件下载URL
     */
    private String softloadUrl;
    /**
     * 工艺介绍URL
     */
    private String craftintorduceUrl;
    

    public HomeItem(JSONObject obj) {
        try {
            // optString turns an array value into its text, and gives "" for a missing key. new
            // JSONArray("") then throws JSONException, so a missing list is printed and skipped.
            JSONArray jsonArray = new JSONArray(obj.optString("experien"));
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    experienList.add(new HomeExperienItem(jsonArray.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created before the try, as are the project and top lists below, so a failed parse leaves
        // an empty list rather than null.
        productList = new ArrayList<HomeProductItem>();
        try {
            JSONArray jsonArray = new JSONArray(obj.optString("product"));
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    productList.add(new HomeProductItem(jsonArray.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressList = new ArrayList<HomeProgressItem>();
        try {
            JSONArray jsonArray = new JSONArray(obj.optString("project"));
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    progressList.add(new HomeProgressItem(jsonArray.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        topImgs = new ArrayList<HomeTopItem>();
        try {
            JSONArray topJsonArray = new JSONArray(obj.optString("top"));
            if (topJsonArray != null && topJsonArray.length() > 0) {
                for (int i = 0; i < topJsonArray.length(); i++) {
                    topImgs.add(new HomeTopItem(topJsonArray.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        try {
            JSONArray homeJsonArray = new JSONArray(obj.optString("homeproduct"));
            if (homeJsonArray != null && homeJsonArray.length() > 0) {
                // Only the first element's "hpurl" is kept; for example
                // [{"hpurl":"u1"},{"hpurl":"u2"}] gives "u1".
                homeproductUrl=homeJsonArray.optJSONObject(0).optString("hpurl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The two remaining links follow the same first-element rule with their own keys. Each
        // sits in its own try, so one failing key does not stop the next.
        try {
            JSONArray softJsonArray = new JSONArray(obj.optString("softload"));
            if (softJsonArray != null && softJsonArray.length() > 0) {
                softloadUrl=softJsonArray.optJSONObject(0).optString("softloadurl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray craftintorduceJsonArray = new JSONArray(obj.optString("craftintorduce"));
            if (craftintorduceJsonArray != null && craftintorduceJsonArray.length() > 0) {
                craftintorduceUrl=craftintorduceJsonArray.optJSONObject(0).optString("craftintorduceurl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field itself is returned, so changes a caller makes to the list change this object's
     * list.
     */
    public List<HomeExperienItem> getExperienList() {
        return experienList;
    }

    public void setExperienList(List<HomeExperienItem> experienList) {
        this.experienList = experienList;
    }

    public List<HomeProductItem> getProductList() {
        return productList;
    }

    public void setProductList(List<HomeProductItem> productList) {
        this.productList = productList;
    }

    public List<HomeProgressItem> getProgressList() {
        return progressList;
    }

    public void setProgressList(List<HomeProgressItem> progressList) {
        this.progressList = progressList;
    }

    public List<HomeTopItem> getTopImgs() {
        return topImgs;
    }

    public void setTopImgs(List<HomeTopItem> topImgs) {
        this.topImgs = topImgs;
    }

    public String getHomeproductUrl() {
        return homeproductUrl;
    }

    public void setHomeproductUrl(String homeproductUrl) {
        this.homeproductUrl = homeproductUrl;
    }

    public String getSoftloadUrl() {
        return softloadUrl;
    }

    public void setSoftloadUrl(String softloadUrl) {
        this.softloadUrl = softloadUrl;
    }

    public String getCraftintorduceUrl() {
        return craftintorduceUrl;
    }

    public void setCraftintorduceUrl(String craftintorduceUrl) {
        this.craftintorduceUrl = craftintorduceUrl;
    }
    
    
}
