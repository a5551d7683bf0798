/*
 * Holds a voucher's id and its expiry time, both as text.
 */
package com.alsara.model;

/**
 * 代金券
 */
public class Coupons {

	private String id;
	private String couponsEnd; //到期时间

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCouponsEnd() {
		return couponsEnd;
	}
	public void setCouponsEnd(String couponsEnd) {
		this.couponsEnd = couponsEnd;
	}
}
