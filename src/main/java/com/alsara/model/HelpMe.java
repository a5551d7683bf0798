/*
 * Holds one help request or offer with its place, reward, times, author details and counters, all
 * as Strings. It implements Parcelable so it can travel in an Intent, and HttpUtil both posts it
 * as JSON and builds lists of it from array replies. writeToParcel and CREATOR must handle the
 * same 29 fields in the same order, because a Parcel carries values by position, with no names.
 */
package com.alsara.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 求助或帮助信息，可放进 Intent
 */
public class HelpMe implements Parcelable {

	private String id;
	private String helpMeType; //1 求助 2 帮助
	private String status; //1 开放 9 进行中 0 完成
	private String createBy;
	private String createTime;
	private String title; //接单人 id
	private String content;
	private String address;
	/**
	 * Latitude and longitude are text here, unlike the doubles in UserLocation, so callers convert
	 * between the two.
	 */
	private String lat;
	private String lon;
	/**
	 * The reward amount is text as well; parse it before any arithmetic.
	 */
	private String cash;
	private String startTime;
	private String endTime;
	/**
	 * Sent like any other non-null property, so setting it adds a "page" key to the posted JSON.
	 */
	private String page;
	private String upTime;
	private String discount; //使用的代金券数
	private String remark1;
	private String remark2; //回复数
	private String remark3; //地址备注
	private String remark4;
	private String userNick;
	private String photoUrl;
	private String userScore;
	private String mobileFlag;
	private String userQiuzhuCount;
	private String userZhurenCount;
	private String userId; //申请人数
	private String userRedFlag;
	private String replyRedFlag;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHelpMeType() {
		return helpMeType;
	}
	public void setHelpMeType(String helpMeType) {
		this.helpMeType = helpMeType;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getCash() {
		return cash;
	}
	public void setCash(String cash) {
		this.cash = cash;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getUpTime() {
		return upTime;
	}
	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getRemark1() {
		return remark1;
	}
	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}
	public String getRemark2() {
		return remark2;
	}
	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}
	public String getRemark3() {
		return remark3;
	}
	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}
	public String getRemark4() {
		return remark4;
	}
	public void setRemark4(String remark4) {
		this.remark4 = remark4;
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
	public String getMobileFlag() {
		return mobileFlag;
	}
	public void setMobileFlag(String mobileFlag) {
		this.mobileFlag = mobileFlag;
	}
	public String getUserQiuzhuCount() {
		return userQiuzhuCount;
	}
	public void setUserQiuzhuCount(String userQiuzhuCount) {
		this.userQiuzhuCount = userQiuzhuCount;
	}
	public String getUserZhurenCount() {
		return userZhurenCount;
	}
	public void setUserZhurenCount(String userZhurenCount) {
		this.userZhurenCount = userZhurenCount;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserRedFlag() {
		return userRedFlag;
	}
	public void setUserRedFlag(String userRedFlag) {
		this.userRedFlag = userRedFlag;
	}
	public String getReplyRedFlag() {
		return replyRedFlag;
	}
	public void setReplyRedFlag(String replyRedFlag) {
		this.replyRedFlag = replyRedFlag;
	}

	@Override
	public int describeContents() {
		// Zero because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes all 29 fields in declaration order with writeString, which accepts null. A new
		// field must go in at the same place here and in createFromParcel. If only one side
		// changes, every later field is read into the wrong member; for example, an extra write
		// after status would land in createBy.
		dest.writeString(id);
		dest.writeString(helpMeType);
		dest.writeString(status);
		dest.writeString(createBy);
		dest.writeString(createTime);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(address);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(cash);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(page);
		dest.writeString(upTime);
		dest.writeString(discount);
		dest.writeString(remark1);
		dest.writeString(remark2);
		dest.writeString(remark3);
		dest.writeString(remark4);
		dest.writeString(userNick);
		dest.writeString(photoUrl);
		dest.writeString(userScore);
		dest.writeString(mobileFlag);
		dest.writeString(userQiuzhuCount);
		dest.writeString(userZhurenCount);
		dest.writeString(userId);
		dest.writeString(userRedFlag);
		dest.writeString(replyRedFlag);
	}

	/**
	 * Android finds this Parcelable factory through the public static CREATOR field, so its name
	 * and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<HelpMe> CREATOR = new Parcelable.Creator<HelpMe>() {
		@Override
		public HelpMe createFromParcel(Parcel source) {
			// Built with the default constructor and filled by direct field access, which this
			// nested class may use on the outer class's private fields.
			HelpMe o = new HelpMe();
			// Reads back in exactly the order writeToParcel wrote.
			o.id = source.readString();
			o.helpMeType = source.readString();
			o.status = source.readString();
			o.createBy = source.readString();
			o.createTime = source.readString();
			o.title = source.readString();
			o.content = source.readString();
			o.address = source.readString();
			o.lat = source.readString();
			o.lon = source.readString();
			o.cash = source.readString();
			o.startTime = source.readString();
			o.endTime = source.readString();
			o.page = source.readString();
			o.upTime = source.readString();
			o.discount = source.readString();
			o.remark1 = source.readString();
			o.remark2 = source.readString();
			o.remark3 = source.readString();
			o.remark4 = source.readString();
			o.userNick = source.readString();
			o.photoUrl = source.readString();
			o.userScore = source.readString();
			o.mobileFlag = source.readString();
			o.userQiuzhuCount = source.readString();
			o.userZhurenCount = source.readString();
			o.userId = source.readString();
			o.userRedFlag = source.readString();
			o.replyRedFlag = source.readString();
			return o;
		}

		@Override
		public HelpMe[] newArray(int size) {
			// Returns an empty array of the requested size for the Parcel code to fill.
			return new HelpMe[size];
		}
	};
}
