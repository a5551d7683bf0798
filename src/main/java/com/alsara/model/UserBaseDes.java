/*
 * Holds a real-name verification record: the user's id, name, ID number, document type and photo,
 * plus a message for the user. All fields are Strings with getters and setters, so HttpUtil sends
 * each non-null one, including the Base64 photo, in a single JSON body.
 */
package com.alsara.model;

/**
 * 实名认证信息
 */
public class UserBaseDes {

	private String id;
	private String userid;
	private String realname;
	private String idcard;
	private String open1; //证件类型
	private String open2; //证件照片 Base64
	private String s7; //给用户的提示

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getOpen1() {
		return open1;
	}
	public void setOpen1(String open1) {
		this.open1 = open1;
	}
	public String getOpen2() {
		return open2;
	}
	public void setOpen2(String open2) {
		this.open2 = open2;
	}
	public String getS7() {
		return s7;
	}
	public void setS7(String s7) {
		this.s7 = s7;
	}
}
