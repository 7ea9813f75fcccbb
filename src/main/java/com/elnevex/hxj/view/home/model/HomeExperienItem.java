/*
 * Holds one experience entry of the home data as strings: content, description, a stick flag,
 * photo, title and link. The constructor copies each value from a JSON object by its lower-case
 * key, and the getters and setters read or replace them.
 */
package com.elnevex.hxj.view.home.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

public class HomeExperienItem implements BaseItem {

    private String experContent;
    private String experDescription;
    private String experissTick;
    private String experPhoto;
    private String experTitle;
    private String experUrl;

    /**
     * optString returns "" for a missing key, so no field is null right after construction; a null
     * obj throws a NullPointerException.
     */
    public HomeExperienItem(JSONObject obj) {
        experContent = obj.optString("expercontent");
        experDescription = obj.optString("experdescription");
        // The stick flag is kept as raw text, and nothing here turns it into a boolean.
        experissTick = obj.optString("experisstick");
        experPhoto = obj.optString("experphoto");
        experTitle = obj.optString("expertitle");
        experUrl = obj.optString("experurl");
    }

    public String getExperContent() {
        return experContent;
    }

    public void setExperContent(String experContent) {
        this.experContent = experContent;
    }

    public String getExperDescription() {
        return experDescription;
    }

    public void setExperDescription(String experDescription) {
        this.experDescription = experDescription;
    }

    public String getExperissTick() {
        return experissTick;
    }

    public void setExperissTick(String experissTick) {
        this.experissTick = experissTick;
    }

    public String getExperPhoto() {
        return experPhoto;
    }

    public void setExperPhoto(String experPhoto) {
        this.experPhoto = experPhoto;
    }

    public String getExperTitle() {
        return experTitle;
    }

    public void setExperTitle(String experTitle) {
        this.experTitle = experTitle;
    }

    public String getExperUrl() {
        return experUrl;
    }

    public void setExperUrl(String experUrl) {
        this.experUrl = experUrl;
    }

}
