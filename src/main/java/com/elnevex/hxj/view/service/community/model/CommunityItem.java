/*
 * One community post built from a JSON object. It holds the author, text, time, counts and whether
 * the current user liked it, plus three lists parsed from the "images", "comments" and
 * "praiseUsers" arrays. Each list is created empty and only filled when its array is present. The
 * counts and the like flag have setters, and the lists are returned by reference, so callers
 * update this object in place instead of reparsing it.
 */
package com.elnevex.hxj.view.service.community.model;

import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条社区动态：发布人、内容、图片、点赞和评论。列表都不为 null。
 */
public class CommunityItem implements BaseItem {

    private String dynamicid;
    private String userName;
    private String headimage;
    private String content;
    private String publishTime;
    private int praiseCount;
    private int commentCount;
    /** 当前用户是否已赞 */
    private boolean isPraise;
    private List<ImageItem> images = new ArrayList<ImageItem>();
    private List<BaseItem> comments = new ArrayList<BaseItem>();
    private List<PraiseUserItem> praiseUsers = new ArrayList<PraiseUserItem>();

    public CommunityItem(JSONObject obj) {
        // The post id is read from the "id" key.
        this.dynamicid = obj.optString("id");
        this.userName = obj.optString("userName");
        this.headimage = obj.optString("headimage");
        this.content = obj.optString("content");
        this.publishTime = obj.optString("publishTime");
        // Missing counts read as 0, and a missing "isPraise" reads as false.
        this.praiseCount = obj.optInt("praiseCount");
        this.commentCount = obj.optInt("commentCount");
        this.isPraise = obj.optBoolean("isPraise");
        JSONArray array = obj.optJSONArray("images");
        // The null check in the loop condition skips the loop entirely when the key is absent,
        // which leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            ImageItem image = new ImageItem();
            // Each image keeps both its server id and its URL.
            image.setImgId(array.optJSONObject(i).optString("imageid"));
            image.setImgURL(array.optJSONObject(i).optString("url"));
            images.add(image);
        }
        array = obj.optJSONArray("comments");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Stored as BaseItem so the list can be handed to a generic list adapter such as
            // CommentAdapter, which casts each entry back to CommentItem.
            comments.add(new CommentItem(array.optJSONObject(i)));
        }
        array = obj.optJSONArray("praiseUsers");
        for (int i = 0; array != null && i < array.length(); i++) {
            praiseUsers.add(new PraiseUserItem(array.optJSONObject(i)));
        }
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getContent() {
        return content;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * The stored count is kept separately from praiseUsers, so changing one through its setter or
     * the returned list does not update the other.
     */
    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public List<BaseItem> getComments() {
        return comments;
    }

    public List<PraiseUserItem> getPraiseUsers() {
        return praiseUsers;
    }
}
