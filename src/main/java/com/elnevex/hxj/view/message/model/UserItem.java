package com.elnevex.hxj.view.message.model;

import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.view.base.userinfo.item.WorkTypeGradeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from a server response: profile fields come from the nested "data" object, photos and
 * grades from the outer object.
 */
public class UserItem  implements BaseItem,Serializable{
	private String userName;
	private String headimage;
	private String certificate;
	private String biztype;
	private String mobile;
	private String professions;
	private String professionname;
	private String grade;
	private String workstatus;
	private String nativeplace;
	private String seniority;
	private String contact;
	private String contactphone;
	private String orderCount;
	private List<ImageItem> photoUrlList;
	private List<WorkTypeGradeItem> gradeItems;
	private boolean isMyFriend;
	private String evaluateScore;
	
	public UserItem(JSONObject jsonobj) {
		JSONObject obj = jsonobj.optJSONObject("data");
		// A reply without "data", such as an error reply, leaves the profile fields empty.
		if (obj == null) {
			obj = new JSONObject();
		}
		// Missing keys give an empty string, not null. Several JSON keys differ from the field
		// names, such as realname, identificationid, biztypeName and skillsocre, and must match
		// the server exactly.
		this.userName = obj.optString("realname");
		this.headimage = obj.optString("headimage");
		this.certificate = obj.optString("identificationid");
		this.biztype = obj.optString("biztype");
		this.mobile = obj.optString("mobile");
		this.professions = obj.optString("professions");
		this.professionname = obj.optString("biztypeName");
		this.grade = obj.optString("grade");
		this.workstatus = obj.optString("workstatus");
		this.nativeplace = obj.optString("nativeplace");
		this.seniority = obj.optString("seniority");
		this.contact = obj.optString("contact");
		this.contactphone = obj.optString("contactphone");
		this.orderCount = obj.optString("orderCount");
		// Missing or non-boolean values give false.
		this.isMyFriend=obj.optBoolean("isfriend");
		this.evaluateScore=obj.optString("skillsocre");
		// Both lists are created before parsing, so they are never null after construction, even
		// when nothing is parsed.
		photoUrlList=	new ArrayList<ImageItem>();
		gradeItems=	new ArrayList<WorkTypeGradeItem>();
		if(jsonobj.optJSONArray("rows")!=null){
			// Each row supplies imageid and url; a row that is not an object throws, is skipped,
			// and the loop continues.
			for (int i = 0,len=jsonobj.optJSONArray("rows").length(); i <len; i++) {
				try {
					ImageItem image =	new ImageItem();
					image.setImgId( jsonobj.optJSONArray("rows").getJSONObject(i).optString("imageid"));
					image.setImgURL( jsonobj.optJSONArray("rows").getJSONObject(i).optString("url"));
					photoUrlList.add(image);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				
		}
		if(jsonobj.optString("grades")!=null){
			try {
				// optString returns the JSON text even when "grades" is an array, so both an array
				// and an array encoded as a string parse here. A missing or malformed value
				// throws, and the catch leaves gradeItems empty.
				JSONArray gradeArray=	new JSONArray(jsonobj.optString("grades"));
				// A JSONException ends grade parsing; items added before it stay in the list.
				for (int j = 0,len=gradeArray.length(); j <len; j++) {
					JSONObject gradeObj = gradeArray.optJSONObject(j);
					WorkTypeGradeItem item = new WorkTypeGradeItem(gradeObj);
					gradeItems.add(item);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the biztype
	 */
	public String getBiztype() {
		return biztype;
	}

	/**
	 * @param biztype the biztype to set
	 */
	public void setBiztype(String biztype) {
		this.biztype = biztype;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the professions
	 */
	public String getProfessions() {
		return professions;
	}

	/**
	 * @param professions the professions to set
	 */
	public void setProfessions(String professions) {
		this.professions = professions;
	}

	/**
	 * @return the grade
	 */
	public String getGrade() {
		return grade;
	}

	/**
	 * @param grade the grade to set
	 */
	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * @return the workstatus
	 */
	public String getWorkstatus() {
		return workstatus;
	}

	/**
	 * @param workstatus the workstatus to set
	 */
	public void setWorkstatus(String workstatus) {
		this.workstatus = workstatus;
	}

	/**
	 * @return the nativeplace
	 */
	public String getNativeplace() {
		return nativeplace;
	}

	/**
	 * @param nativeplace the nativeplace to set
	 */
	public void setNativeplace(String nativeplace) {
		this.nativeplace = nativeplace;
	}

	/**
	 * @return the seniority
	 */
	public String getSeniority() {
		return seniority;
	}

	/**
	 * @param seniority the seniority to set
	 */
	public void setSeniority(String seniority) {
		this.seniority = seniority;
	}

	/**
	 * @return the contact
	 */
	public String getContact() {
		return contact;
	}

	/**
	 * @param contact the contact to set
	 */
	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * @return the contactphone
	 */
	public String getContactphone() {
		return contactphone;
	}

	/**
	 * @param contactphone the contactphone to set
	 */
	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	/**
	 * @return the orderCount
	 */
	public String getOrderCount() {
		return orderCount;
	}

	/**
	 * @param orderCount the orderCount to set
	 */
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	/**
	 * @return the headimage
	 */
	public String getHeadimage() {
		return headimage;
	}

	/**
	 * @param headimage the headimage to set
	 */
	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	/**
	 * @return the professionname
	 */
	public String getProfessionname() {
		return professionname;
	}

	/**
	 * @param professionname the professionname to set
	 */
	public void setProfessionname(String professionname) {
		this.professionname = professionname;
	}

	/**
	 * @return the certificate
	 */
	public String getCertificate() {
		return certificate;
	}

	/**
	 * @param certificate the certificate to set
	 */
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	/**
	 * @return the photoUrlList
	 */
	public List<ImageItem> getPhotoUrlList() {
		return photoUrlList;
	}

	/**
	 * @param photoUrlList the photoUrlList to set
	 */
	public void setPhotoUrlList(List<ImageItem> photoUrlList) {
		this.photoUrlList = photoUrlList;
	}

	public List<WorkTypeGradeItem> getGradeItems() {
		return gradeItems;
	}

	public void setGradeItems(List<WorkTypeGradeItem> gradeItems) {
		this.gradeItems = gradeItems;
	}

	public String getEvaluateScore() {
		return evaluateScore;
	}

	public void setEvaluateScore(String evaluateScore) {
		this.evaluateScore = evaluateScore;
	}

	public boolean isMyFriend() {
		return isMyFriend;
	}

	public void setMyFriend(boolean isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

}
