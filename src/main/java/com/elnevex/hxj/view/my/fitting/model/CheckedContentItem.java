/*
 * Holds an acceptance comment and three scores that CheckedAcceptActivity passes back to its
 * caller as an intent extra, which is why the class is Serializable. Each score is stored as the
 * text of a whole-number rating, for example "4". The constructor takes the scores in skill,
 * service, efficiency order, and callers must keep that order.
 */
package com.elnevex.hxj.view.my.fitting.model;

import com.elnevex.hxj.model.BaseItem;

import java.io.Serializable;

public class CheckedContentItem implements BaseItem, Serializable {
	private String comment;
	private String skillScore;
	private String serviceScore;
	private String efficiencyScore;
	
	public CheckedContentItem(String comment, String skillScore, String serviceScore, String efficiencyScore) {
		super();
		this.comment = comment;
		this.skillScore = skillScore;
		this.serviceScore = serviceScore;
		this.efficiencyScore = efficiencyScore;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSkillScore() {
		return skillScore;
	}

	public void setSkillScore(String skillScore) {
		this.skillScore = skillScore;
	}

	public String getServiceScore() {
		return serviceScore;
	}

	public void setServiceScore(String serviceScore) {
		this.serviceScore = serviceScore;
	}

	public String getEfficiencyScore() {
		return efficiencyScore;
	}

	public void setEfficiencyScore(String efficiencyScore) {
		this.efficiencyScore = efficiencyScore;
	}
	
}
