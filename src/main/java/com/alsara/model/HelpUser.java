/*
 * Holds one application to a help request, pairing the applicant's details with the publisher's
 * nick and photo. Every field is a String with a getter and setter, so HttpUtil posts each
 * non-null one under its field name; an object with only helpId set sends just that key.
 */
package com.alsara.model;

/**
 * 申请帮助的记录
 */
public class HelpUser {

	private String id;
	private String helpId; //求助 id
	private String createBy; //申请人
	private String createTime;
	/**
	 * The phone number is kept as text, which preserves leading zeros and a leading plus.
	 */
	private String phone;
	private String userNick;
	private String photoUrl;
	/**
	 * The score is text, so callers must parse it before comparing.
	 */
	private String userScore;
	private String jsUserNick; //发布人昵称
	private String jsPhotoUrl; //发布人头像
	private String userId; //发布人手机
	private String remark1;
	/**
	 * upBy and upTime sit beside createBy and createTime as a second who-and-when pair.
	 */
	private String upBy;
	private String upTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHelpId() {
		return helpId;
	}
	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getUserScore() {
		return userScore;
	}
	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}
	public String getJsUserNick() {
		return jsUserNick;
	}
	public void setJsUserNick(String jsUserNick) {
		this.jsUserNick = jsUserNick;
	}
	public String getJsPhotoUrl() {
		return jsPhotoUrl;
	}
	public void setJsPhotoUrl(String jsPhotoUrl) {
		this.jsPhotoUrl = jsPhotoUrl;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getRemark1() {
		return remark1;
	}
	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}
	public String getUpBy() {
		return upBy;
	}
	public void setUpBy(String upBy) {
		this.upBy = upBy;
	}
	public String getUpTime() {
		return upTime;
	}
	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}
}
