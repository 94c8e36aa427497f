/*
 * Plain holder for one app version record: version code and names, description, download URL,
 * package name, update flag and publish date. Fields are public, each setter only assigns, and
 * there are no getters.
 */
package com.ixralin.bean;

/**
 * App版本信息
 */
public class AppVersionBean {
	public int verCode;
	public String curVer;
	public String des;
	public String downUrl;
	public String verName;
	public String packageName;
	public int updateFlag;
	public String publishDate;

	public void setVerCode(int verCode) { this.verCode = verCode; }
	public void setCurVer(String curVer) { this.curVer = curVer; }
	public void setDes(String des) { this.des = des; }
	public void setDownUrl(String downUrl) { this.downUrl = downUrl; }
	public void setVerName(String verName) { this.verName = verName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public void setUpdateFlag(int updateFlag) { this.updateFlag = updateFlag; }
	public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
}
