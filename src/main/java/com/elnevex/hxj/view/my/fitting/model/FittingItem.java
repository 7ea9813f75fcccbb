/*
 * Holds one row of a renovation progress plan, copied from a JSON object when it is built. Keys
 * read with optString come back as empty strings when absent. The day number is taken from the
 * last two characters of the build order, and image URLs are gathered into a list that exists even
 * when there are no images. Apart from that list, which is returned by reference, only the section
 * day and evaluation content can change after construction.
 */
package com.elnevex.hxj.view.my.fitting.model;

import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 装修进程的一行（getCustomerPlan 的 rows）：某天的施工内容（isacceptance 为"0"）或阶段验收。
 * 缺少的字段为""，图片列表不为 null。
 */
public class FittingItem implements BaseItem {
	private String id;
	private String planId;
	private String isAcceptance;
	/** 施工顺序，后两位为施工第几天；施工准备阶段以"C"开头 */
	private String processbuildorder;
	private int sectionDay;
	private String content;
	private String description;
	private String replyContent;
	private String evaluationContent;
	/** "1"为业主已验收 */
	private String isEvaluation;
	private String comment;
	private String totalScore;
	/**
	 * Created empty here so callers can iterate without a null check when the row has no "images"
	 * array.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();

	public FittingItem(JSONObject row) {
		this.id = row.optString("id");
		this.planId = row.optString("planid");
		this.isAcceptance = row.optString("isacceptance");
		this.processbuildorder = row.optString("processbuildorder");
		this.content = row.optString("content");
		this.description = row.optString("description");
		this.replyContent = row.optString("replycontent");
		this.evaluationContent = row.optString("evaluationcontent");
		this.isEvaluation = row.optString("isevaluation");
		this.comment = row.optString("comment");
		this.totalScore = row.optString("totalscore");
		// Parses the final two characters, so "C03" gives 3 and "0112" gives 12; a build order
		// shorter than two characters, or one ending in non-digits, makes the constructor throw.
		this.sectionDay = Integer.parseInt(processbuildorder.substring(processbuildorder.length() - 2));
		JSONArray array = row.optJSONArray("images");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Only the "url" of each image entry is kept, with a null first argument to
				// ImageItem.
				images.add(new ImageItem(null, array.optJSONObject(i).optString("url")));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getPlanId() {
		return planId;
	}

	public String getIsAcceptance() {
		return isAcceptance;
	}

	public String getProcessbuildorder() {
		return processbuildorder;
	}

	public int getSectionDay() {
		return sectionDay;
	}

	public void setSectionDay(int sectionDay) {
		this.sectionDay = sectionDay;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getEvaluationContent() {
		return evaluationContent;
	}

	public void setEvaluationContent(String evaluationContent) {
		this.evaluationContent = evaluationContent;
	}

	public String getIsEvaluation() {
		return isEvaluation;
	}

	public String getComment() {
		return comment;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public List<ImageItem> getImages() {
		return images;
	}
}
