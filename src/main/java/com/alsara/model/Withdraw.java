/*
 * Holds a cash withdrawal request: amount, bank name and account code, phone, requester and
 * status, all as Strings. HttpUtil posts each non-null field under its own name, so a request
 * built without id or status sends neither key.
 */
package com.alsara.model;

/**
 * 提现申请
 */
public class Withdraw {

	private String id;
	/**
	 * The amount is text, so it must be parsed before any check or sum.
	 */
	private String cash;
	private String bank;
	private String bankCode;
	private String phone;
	private String createBy;
	private String status;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCash() {
		return cash;
	}
	public void setCash(String cash) {
		this.cash = cash;
	}
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
