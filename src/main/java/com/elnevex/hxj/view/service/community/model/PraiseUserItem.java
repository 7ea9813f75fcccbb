/*
 * A user who liked a post, built either directly or from a JSON entry. Both fields are fixed once
 * set.
 */
package com.elnevex.hxj.view.service.community.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

/**
 * 点赞的用户：用户id和名字
 */
public class PraiseUserItem implements BaseItem {

    private String userid;
    private String userName;

    public PraiseUserItem(String userid, String userName) {
        this.userid = userid;
        this.userName = userName;
    }

    public PraiseUserItem(JSONObject obj) {
        // Delegates to the two-argument constructor. Absent keys give empty strings, not null.
        this(obj.optString("userid"), obj.optString("userName"));
    }

    public String getUserid() {
        return userid;
    }

    public String getUserName() {
        return userName;
    }
}
