/*
 * Holds one image entry of a feature, with its description, image URL and sequence text, read from
 * a JSON object and shown by FeatureDetailListAdapter.
 */
package com.elnevex.hxj.view.feature.model;

import com.elnevex.hxj.model.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

public class FeatureDetailItem implements BaseItem, Serializable {

	private String imagedescription;
	private String imageurl;
	private String imagesequence;

	/**
	 * optString returns an empty string for a missing key, so the fields are never null after
	 * construction. The object passed in must not be null.
	 */
	public FeatureDetailItem(JSONObject object) {
		this.imagedescription = object.optString("imagedescription");
		this.imageurl = object.optString("imageurl");
		this.imagesequence = object.optString("imagesequence");
	}

	public String getImagedescription() {
		return imagedescription;
	}

	public void setImagedescription(String imagedescription) {
		this.imagedescription = imagedescription;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getImagesequence() {
		return imagesequence;
	}

	public void setImagesequence(String imagesequence) {
		this.imagesequence = imagesequence;
	}

}
