/*
 * Carries one server command as a plain bean: a device-name query, a visit record ID, a nested
 * CheckVersion and a download URL.
 */
package com.drabera.mobile.android.frameworks.service.bean;

/**
 * 服务器下发的命令
 */
public class Command {

	private String queryDevcieName;
	private String visitRecordID;
	/**
	 * getCheckVersion returns the same object that was set, so changes made through it are seen
	 * here too.
	 */
	private CheckVersion checkVersion;
	private String downloadUrl;

	public String getQueryDevcieName() {
		return queryDevcieName;
	}

	public void setQueryDevcieName(String queryDevcieName) {
		this.queryDevcieName = queryDevcieName;
	}

	public void setVisitRecordID(String visitRecordID) {
		this.visitRecordID = visitRecordID;
	}

	public CheckVersion getCheckVersion() {
		return checkVersion;
	}

	public void setCheckVersion(CheckVersion checkVersion) {
		this.checkVersion = checkVersion;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
