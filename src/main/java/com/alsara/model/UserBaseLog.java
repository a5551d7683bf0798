/*
 * Plain data holder for one user's check-in record: user id, time log, consecutive-count text and
 * rank, each with an unvalidated getter and setter.
 */
package com.alsara.model;

public class UserBaseLog {
   
	private String userId; //用户ID
	private String timeLog;//打卡时间记录
	private String continuityCount;//连续打卡连续
	/**
	 * Primitive, so it reads 0 until setRank is called, while the string fields stay null.
	 */
	private int  rank; //连续打卡排名
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTimeLog() {
		return timeLog;
	}
	public void setTimeLog(String timeLog) {
		this.timeLog = timeLog;
	}
	public String getContinuityCount() {
		return continuityCount;
	}
	public void setContinuityCount(String continuityCount) {
		this.continuityCount = continuityCount;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	

	
	
}
