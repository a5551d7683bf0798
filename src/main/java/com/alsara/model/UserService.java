/*
 * Holds one reply to a help request: its id, its text, its author and the request it belongs to.
 * Fields are Strings with getters and setters, so HttpUtil posts each non-null one under its field
 * name.
 */
package com.alsara.model;

/**
 * 求助的回复
 */
public class UserService {

	private String id;
	private String servicename; //回复内容
	private String createBy;
	private String categoryid; //求助 id

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getServicename() {
		return servicename;
	}
	public void setServicename(String servicename) {
		this.servicename = servicename;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public String getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}
}
