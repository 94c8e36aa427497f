/*
 * One share the current user granted: share ID, recipient, an integer permission, and start and
 * end dates kept as text. Setters only assign.
 */
package com.ixralin.bean;

/**
 * 我共享给他人的一条记录
 */
public class ShareUserBean {
	public String sId; // 分享ID
	public String destUser; // 被分享人
	public int shareType; // 权限
	public String startDate;
	public String endDate;

	public void setsId(String sId) { this.sId = sId; }
	public void setDestUser(String destUser) { this.destUser = destUser; }
	public void setShareType(int shareType) { this.shareType = shareType; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
}
