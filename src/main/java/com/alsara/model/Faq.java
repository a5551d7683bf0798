/*
 * Holds one feedback message and its author; null fields are left out when HttpUtil posts it.
 */
package com.alsara.model;

/**
 * 意见反馈
 */
public class Faq {

	private String id;
	private String faqInfo;
	private String createBy;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFaqInfo() {
		return faqInfo;
	}
	public void setFaqInfo(String faqInfo) {
		this.faqInfo = faqInfo;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
}
