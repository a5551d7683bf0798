/*
 * Holds one rating left after a help request, with its text and a star count. Every field is a
 * String with a getter and setter, so HttpUtil posts each non-null one under its own name.
 */
package com.alsara.model;

/**
 * 评价
 */
public class CommentInfo {

	private String id;
	private String commentId; //求助 id
	private String commentTitle;
	private String commentInfo;
	/**
	 * The star rating is kept as text, so callers must parse it before comparing or averaging.
	 */
	private String stars;
	private String createBy; //评价人
	private String userId; //被评价人
	private String createTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getCommentTitle() {
		return commentTitle;
	}
	public void setCommentTitle(String commentTitle) {
		this.commentTitle = commentTitle;
	}
	public String getCommentInfo() {
		return commentInfo;
	}
	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}
	public String getStars() {
		return stars;
	}
	public void setStars(String stars) {
		this.stars = stars;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
