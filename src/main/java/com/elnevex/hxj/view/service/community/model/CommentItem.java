/*
 * Holds one comment on a post: who wrote it, its text, its id, and the parentid, rootcommentid and
 * replayed-user fields. It is built either from a JSON object or from just text and an author
 * name. CommunityAdatper compares getCommentUserid with the stored user id to choose between
 * deleting and commenting, and passes getId as the comment to delete.
 */
package com.elnevex.hxj.view.service.community.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

public class CommentItem implements BaseItem {

    private String commentUserName;
    private String commentUserid;
    private String content;
    private String id;
    private String parentid;
    private String replayedUserName;
    private String replayedUserid;
    private String rootcommentid;

    /**
     * The argument order is content first, then name. Every other field, including id and
     * commentUserid, stays null.
     */
    public CommentItem(String content,String name){

        this.commentUserName = name;
        this.content = content;

    }


    /**
     * optString returns "" instead of throwing when a key is absent. A missing key therefore
     * leaves that field as an empty string rather than failing the whole parse.
     */
    public CommentItem(JSONObject obj){

        this.commentUserName = obj.optString("commentUserName");
        this.commentUserid = obj.optString("commentUserid");
        this.content = obj.optString("content");
        this.id = obj.optString("id");
        this.parentid = obj.optString("parentid");
        this.replayedUserName = obj.optString("replayedUserName");
        this.replayedUserid = obj.optString("replayedUserid");
        this.rootcommentid = obj.optString("rootcommentid");
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    /**
     * Read by CommunityAdatper to tell whether a tapped comment belongs to the stored user.
     */
    public String getCommentUserid() {
        return commentUserid;
    }

    public void setCommentUserid(String commentUserid) {
        this.commentUserid = commentUserid;
    }

    /**
     * This id is what CommunityAdatper hands to onDeleteComment.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getReplayedUserName() {
        return replayedUserName;
    }

    public void setReplayedUserName(String replayedUserName) {
        this.replayedUserName = replayedUserName;
    }

    public String getReplayedUserid() {
        return replayedUserid;
    }

    public void setReplayedUserid(String replayedUserid) {
        this.replayedUserid = replayedUserid;
    }

    public String getRootcommentid() {
        return rootcommentid;
    }

    public void setRootcommentid(String rootcommentid) {
        this.rootcommentid = rootcommentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
