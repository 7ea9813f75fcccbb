/*
 * One member of a project team, read once from a JSON object, with no setters.
 */
package com.elnevex.hxj.view.service.team.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

/**
 * 项目团队成员：id、姓名、头像和角色(biztype 1..7)
 */
public class ProjectMemberItem implements BaseItem {

    private String id;
    private String realname;
    private String headimage;
    private String biztype;

    public ProjectMemberItem(JSONObject obj) {
        this.id = obj.optString("id");
        this.realname = obj.optString("realname");
        this.headimage = obj.optString("headimage");
        // The role code is kept as the raw string; nothing here checks that it lies within 1..7.
        this.biztype = obj.optString("biztype");
    }

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getBiztype() {
        return biztype;
    }
}
