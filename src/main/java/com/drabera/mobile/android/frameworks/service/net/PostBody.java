/*
 * Holds the six values that HttpUtil.getPostString sends as form fields of the same names, plus an
 * optional WSHeader value. WSHeader starts as an empty string, and getPostString adds a header
 * named WSHeader only when this value is non-empty, so leaving it unset sends no header.
 */
package com.drabera.mobile.android.frameworks.service.net;

public class PostBody {

	/**
	 * ##接口报文
	 * - **RtNo** 通讯标识
	 * - **Account** string 用户帐号
	 * - **DevID** 设备标识
	 * - **AppID** string 程序标识
	 * - **Appver** string 程序版本
	 * - **Params** string 业务参数报文
	 */
	private String RtNo;
	private String Account;
	private String DevID;
	private String AppID;
	private String Appver;
	private String Params;
	
	private String WSHeader = "";

	public String getRtNo() {
		return RtNo;
	}

	public void setRtNo(String rtNo) {
		RtNo = rtNo;
	}

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public String getDevID() {
		return DevID;
	}

	public void setDevID(String devID) {
		DevID = devID;
	}

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		AppID = appID;
	}

	public String getAppver() {
		return Appver;
	}

	public void setAppver(String appver) {
		Appver = appver;
	}

	public String getParams() {
		return Params;
	}

	public void setParams(String params) {
		Params = params;
	}

	public String getWSHeader() {
		return WSHeader;
	}

	public void setWSHeader(String wSHeader) {
		WSHeader = wSHeader;
	}
	
	
}
