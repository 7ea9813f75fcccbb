/*
 * Holds one supplement order record, filled once from a JSON object and then read by the list
 * adapter. Each value is kept as a String, including state and amount, which the adapter itself
 * parses into numbers.
 */
package com.elnevex.hxj.view.my.supplementorder.model;

import com.elnevex.hxj.model.BaseItem;

import org.json.JSONObject;

public class SupplementOrderItem implements BaseItem {

   /**
    * A numeric code as text; the adapter parses it with Integer.parseInt and shows a label for
    * codes 1–9.
    */
   private String state;
   private String projectName;
   private String supplementId;
   private String supplementAmount;
   private String supplementDescription;
   private String supplementNumber;
   /**
    * The adapter splits this on "-" and expects three parts: year, month, day.
    */
   private String supplementTime;
   
   /**
    * optString returns an empty string for a missing key instead of throwing, so a partial object
    * still builds an item. JSON keys are case-sensitive: "supplementId" is read camel-cased, while
    * the other keys are all lowercase.
    */
   public SupplementOrderItem(JSONObject data) {
	   this.state = data.optString("state");
	   this.projectName = data.optString("projectname");
	   this.supplementId = data.optString("supplementId");
	   this.supplementAmount = data.optString("supplementamount");
	   this.supplementDescription = data.optString("supplementdescription");
	   this.supplementNumber = data.optString("supplementnumber");
	   this.supplementTime = data.optString("supplementtime");
   }
   
   public String getState() {
		return state;
   }
	public void setState(String state) {
		this.state = state;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getSupplementId() {
		return supplementId;
	}
	public void setSupplementId(String supplementId) {
		this.supplementId = supplementId;
	}
	public String getSupplementAmount() {
		return supplementAmount;
	}
	public void setSupplementAmount(String supplementAmount) {
		this.supplementAmount = supplementAmount;
	}
	public String getSupplementDescription() {
		return supplementDescription;
	}
	public void setSupplementDescription(String supplementDescription) {
		this.supplementDescription = supplementDescription;
	}
	public String getSupplementNumber() {
		return supplementNumber;
	}
	public void setSupplementNumber(String supplementNumber) {
		this.supplementNumber = supplementNumber;
	}
	public String getSupplementTime() {
		return supplementTime;
	}
	public void setSupplementTime(String supplementTime) {
		this.supplementTime = supplementTime;
	}
}
