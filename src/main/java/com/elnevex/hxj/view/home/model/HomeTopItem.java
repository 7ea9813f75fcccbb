/*
 * Holds one top-banner entry of the home data as strings: content, description, stick flag, photo,
 * title and link. Unlike the experience and product items, it does not implement BaseItem. The
 * constructor fills every field from a JSON object by lower-case key, and getters and setters read
 * or replace the values.
 */
package com.elnevex.hxj.view.home.model;

import org.json.JSONObject;

public class HomeTopItem {

    private String topContent;
    private String topDescription;
    private String topIsStick;
    private String topPhoto;
    private String topTitle;
    private String topUrl;
    
    /**
     * optString returns "" for an absent key, so a banner without "topurl" gets an empty link, not
     * null. A null obj throws instead.
     */
    public HomeTopItem(JSONObject obj) {
        topContent=obj.optString("topcontent");
        topDescription=obj.optString("topdescription");
        // The stick flag stays as raw text; nothing here interprets it.
        topIsStick=obj.optString("topisstick");
        topPhoto=obj.optString("topphoto");
        topTitle=obj.optString("toptitle");
        topUrl=obj.optString("topurl");
    }

    public String getTopContent() {
        return topContent;
    }

    public void setTopContent(String topContent) {
        this.topContent = topContent;
    }

    public String getTopDescription() {
        return topDescription;
    }

    public void setTopDescription(String topDescription) {
        this.topDescription = topDescription;
    }

    public String getTopIsStick() {
        return topIsStick;
    }

    public void setTopIsStick(String topIsStick) {
        this.topIsStick = topIsStick;
    }

    public String getTopPhoto() {
        return topPhoto;
    }

    public void setTopPhoto(String topPhoto) {
        this.topPhoto = topPhoto;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public String getTopUrl() {
        return topUrl;
    }

    public void setTopUrl(String topUrl) {
        this.topUrl = topUrl;
    }
    
    
}
