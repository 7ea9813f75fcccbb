/*
 * Holds the inspection state of one work section: a title, separate pass flags and pass times for
 * the manager and the owner, and a star count with the owner's comment. There is no constructor,
 * so the strings start as null, the flags as false and starNum as 0 until the setters fill them.
 * Times are kept as plain strings and are never parsed here.
 */
package com.elnevex.hxj.view.my.fitting.model;

import com.elnevex.hxj.model.BaseItem;

public class FittingCheckedItem implements BaseItem {
	private String sectionTitle;
	private String managerPassTime;
	private boolean isManagerPass;
	private String ownerPassTime;
	private boolean isOwnerPass;
	private int starNum;
	private String ownerComment;
	
	public String getSectionTitle() {
		return sectionTitle;
	}


	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}


	public String getManagerPassTime() {
		return managerPassTime;
	}


	public void setManagerPassTime(String managerPassTime) {
		this.managerPassTime = managerPassTime;
	}


	public boolean isManagerPass() {
		return isManagerPass;
	}


	public void setManagerPass(boolean isManagerPass) {
		this.isManagerPass = isManagerPass;
	}


	public String getOwnerPassTime() {
		return ownerPassTime;
	}


	public void setOwnerPassTime(String ownerPassTime) {
		this.ownerPassTime = ownerPassTime;
	}


	public boolean isOwnerPass() {
		return isOwnerPass;
	}


	public void setOwnerPass(boolean isOwnerPass) {
		this.isOwnerPass = isOwnerPass;
	}


	public int getStarNum() {
		return starNum;
	}


	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}


	public String getOwnerComment() {
		return ownerComment;
	}


	public void setOwnerComment(String ownerComment) {
		this.ownerComment = ownerComment;
	}
}
