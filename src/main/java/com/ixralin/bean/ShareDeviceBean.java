/*
 * One device shared with the current user: who shared it, the device and appliance serial numbers,
 * descriptive appliance data, the permission and the sharing period.
 */
package com.ixralin.bean;

/**
 * 他人共享给我的一条记录
 */
public class ShareDeviceBean {
	public String sId; // 分享ID
	public String adminUser; // 分享人
	public String devSN; // 设备序列号
	public String subSN; // 家电序列号
	public String devName;
	public String acpType;
	public String apcName;
	public String brand;
	public String model;
	public String acpVer;
	public String proVer;
	/**
	 * Held as a String here, while ShareUserBean keeps its shareType as an int.
	 */
	public String shareType; // 权限
	/**
	 * The start and end dates are plain text and are not parsed.
	 */
	public String startDate;
	public String endDate;
	public String function;

	/**
	 * The setter is named setsId to match the field sId; each setter only assigns.
	 */
	public void setsId(String sId) { this.sId = sId; }
	public void setAdminUser(String adminUser) { this.adminUser = adminUser; }
	public void setDevSN(String devSN) { this.devSN = devSN; }
	public void setSubSN(String subSN) { this.subSN = subSN; }
	public void setDevName(String devName) { this.devName = devName; }
	public void setAcpType(String acpType) { this.acpType = acpType; }
	public void setApcName(String apcName) { this.apcName = apcName; }
	public void setBrand(String brand) { this.brand = brand; }
	public void setModel(String model) { this.model = model; }
	public void setAcpVer(String acpVer) { this.acpVer = acpVer; }
	public void setProVer(String proVer) { this.proVer = proVer; }
	public void setShareType(String shareType) { this.shareType = shareType; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public void setFunction(String function) { this.function = function; }
}
