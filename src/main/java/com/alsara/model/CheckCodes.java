/*
 * Carries an SMS verification code request and its reply. Every field is a String with a getter
 * and setter, so HttpUtil sends each field that is not null under its field name.
 */
package com.alsara.model;

/**
 * 短信验证码
 */
public class CheckCodes {

	private String id; //验证码，-1 表示失败
	private String phone;
	private String token;
	private String forgetFlag; //1 忘记密码
	private String createBy;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getForgetFlag() {
		return forgetFlag;
	}
	public void setForgetFlag(String forgetFlag) {
		this.forgetFlag = forgetFlag;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
}
