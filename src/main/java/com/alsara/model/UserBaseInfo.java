/*
 * Holds a user's account, profile, balance and counter fields, all as Strings. Each of the 24
 * fields has a getter and setter, so HttpUtil's reflection can turn every non-null one into a JSON
 * key. CheckLoginService posts one of these with only id set, then reads s4 and userType from the
 * reply to decide whether to log out.
 */
package com.alsara.model;

/**
 * 用户基本信息
 */
public class UserBaseInfo {

	/**
	 * When only this field is set, HttpUtil drops the null fields and the posted body carries just
	 * the id.
	 */
	private String id;
	private String userName; //登录名（手机号）
	private String password; //DES3Utils 编码后的密码
	private String nick; //昵称
	private String remark; //备注；getUserDiscount 时为可用代金券数
	private String photoUrl; //头像地址
	private String sex;
	private String mobile;
	private String mobileFlag; //实名认证状态
	/**
	 * HttpUtil turns getAudiTorname into the key "audiTorname", keeping the inner capital.
	 */
	private String audiTorname; //填写的邀请人邀请码
	private String audiTorid; //自己的邀请码
	private String regTime; //注册时间
	/**
	 * CheckLoginService logs out when this equals the string "-1"; a null never matches.
	 */
	private String userType; //-1 锁定
	private String score; //积分
	/**
	 * Money amounts are text, so they must be parsed before any arithmetic.
	 */
	private String money; //余额
	private String freezeMoney; //冻结金额
	private String qiuzhiCount; //求助次数
	private String zhurenCount; //助人次数
	private String fanhuiCount; //返回（放弃）次数
	private String s1;
	private String s2;
	private String s3;
	/**
	 * CheckLoginService logs the user out when this differs from ConfigUtil.getToken. If the reply
	 * leaves it null, String.equals returns false, so logout follows too.
	 */
	private String s4; //本机 token
	private String s10; //服务器给的提示或标志

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMobileFlag() {
		return mobileFlag;
	}
	public void setMobileFlag(String mobileFlag) {
		this.mobileFlag = mobileFlag;
	}
	public String getAudiTorname() {
		return audiTorname;
	}
	public void setAudiTorname(String audiTorname) {
		this.audiTorname = audiTorname;
	}
	public String getAudiTorid() {
		return audiTorid;
	}
	public void setAudiTorid(String audiTorid) {
		this.audiTorid = audiTorid;
	}
	public String getRegTime() {
		return regTime;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getFreezeMoney() {
		return freezeMoney;
	}
	public void setFreezeMoney(String freezeMoney) {
		this.freezeMoney = freezeMoney;
	}
	public String getQiuzhiCount() {
		return qiuzhiCount;
	}
	public void setQiuzhiCount(String qiuzhiCount) {
		this.qiuzhiCount = qiuzhiCount;
	}
	public String getZhurenCount() {
		return zhurenCount;
	}
	public void setZhurenCount(String zhurenCount) {
		this.zhurenCount = zhurenCount;
	}
	public String getFanhuiCount() {
		return fanhuiCount;
	}
	public void setFanhuiCount(String fanhuiCount) {
		this.fanhuiCount = fanhuiCount;
	}
	public String getS1() {
		return s1;
	}
	public void setS1(String s1) {
		this.s1 = s1;
	}
	public String getS2() {
		return s2;
	}
	public void setS2(String s2) {
		this.s2 = s2;
	}
	public String getS3() {
		return s3;
	}
	public void setS3(String s3) {
		this.s3 = s3;
	}
	public String getS4() {
		return s4;
	}
	public void setS4(String s4) {
		this.s4 = s4;
	}
	public String getS10() {
		return s10;
	}
	public void setS10(String s10) {
		this.s10 = s10;
	}
}
