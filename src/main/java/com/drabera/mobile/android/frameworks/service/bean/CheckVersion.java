/*
 * Holds one version-check command as plain string fields with getters and setters. The fields are
 * the upgrade type, version number, Chinese and English descriptions and download URL. The class
 * does no parsing or validation itself.
 */
package com.drabera.mobile.android.frameworks.service.bean;

/**
 * 版本检测命令：升级类型（2-可选更新, 3-强制更新）、版本号、说明及下载地址
 */
public class CheckVersion {

	/**
	 * The upgrade type is kept as a string, so the values 2 and 3 in the class comment are never
	 * checked or converted here.
	 */
	private String verUpgradeId;
	private String verNumber;
	private String verDesc_CN;
	private String verDesc_EN;
	private String verUrl;

	public String getVerUpgradeId() {
		return verUpgradeId;
	}

	public void setVerUpgradeId(String verUpgradeId) {
		this.verUpgradeId = verUpgradeId;
	}

	public String getVerNumber() {
		return verNumber;
	}

	public void setVerNumber(String verNumber) {
		this.verNumber = verNumber;
	}

	public String getVerDesc_CN() {
		return verDesc_CN;
	}

	public void setVerDesc_CN(String verDesc_CN) {
		this.verDesc_CN = verDesc_CN;
	}

	public String getVerDesc_EN() {
		return verDesc_EN;
	}

	public void setVerDesc_EN(String verDesc_EN) {
		this.verDesc_EN = verDesc_EN;
	}

	public String getVerUrl() {
		return verUrl;
	}

	public void setVerUrl(String verUrl) {
		this.verUrl = verUrl;
	}
}
