/*
 * Plain holder for one MDM push message, with every field kept as a String and a get/set pair
 * each; no setter checks or converts its value.
 */
package com.melrefen.dove.android.pojo;

/**
 * MDM推送消息 (the tags of the push XML)
 */
public class MdmMessagePO extends BasePO {

	private String msgType;
	private String msgUUID;
	private String msgContent;
	private String appPackage;
	private String noticeSound;
	private String uri;
	/**
	 * Stored as a String, not a number; callers that need a count must parse it and handle null.
	 */
	private String badge;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgUUID() {
		return msgUUID;
	}

	public void setMsgUUID(String msgUUID) {
		this.msgUUID = msgUUID;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getNoticeSound() {
		return noticeSound;
	}

	public void setNoticeSound(String noticeSound) {
		this.noticeSound = noticeSound;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}
}
