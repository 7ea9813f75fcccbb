/*
 * Holds one product entry of the home data as strings: description, stick flag, photo, title and
 * link. The constructor copies each value by its lower-case JSON key, and plain getters and
 * setters expose them.
 */
package com.elnevex.hxj.view.home.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

public class HomeProductItem implements BaseItem {

    private String proDescription;
    private String proissTick;
    private String propPhoto;
    private String proTitle;
    private String proUrl;

    /**
     * optString yields "" for any key obj lacks, so no field is null right after construction.
     */
    public HomeProductItem(JSONObject obj) {
        proDescription = obj.optString("prodescription");
        proissTick = obj.optString("proisstick");
        // Only the exact key "propphoto" fills the photo; any other key name leaves it empty.
        propPhoto = obj.optString("propphoto");
        proTitle = obj.optString("protitle");
        proUrl = obj.optString("prourl");
    }

    public String getProDescription() {
        return proDescription;
    }

    public void setProDescription(String proDescription) {
        this.proDescription = proDescription;
    }

    public String getProissTick() {
        return proissTick;
    }

    public void setProissTick(String proissTick) {
        this.proissTick = proissTick;
    }

    public String getPropPhoto() {
        return propPhoto;
    }

    public void setPropPhoto(String propPhoto) {
        this.propPhoto = propPhoto;
    }

    public String getProTitle() {
        return proTitle;
    }

    public void setProTitle(String proTitle) {
        this.proTitle = proTitle;
    }

    public String getProUrl() {
        return proUrl;
    }

    public void setProUrl(String proUrl) {
        this.proUrl = proUrl;
    }

    
}
