/*
 * One stored message: title, content and group name with English variants, its group, read flag,
 * lifetime and times. DBManager maps every field to a column of the same name, except read, which
 * it stores as isRead 0 or 1.
 */
package com.melrefen.dove.android.pojo;

/**
 * 消息
 */
public class MessagePO extends BasePO {

	/**
	 * Primary key in DBManager, so inserting a messageId that is already stored is ignored.
	 */
	private String messageId;
	private String title;
	private String content;
	/**
	 * Free text; DBManager.updateByMessageId stores a JSON value here as its toString.
	 */
	private String extras;
	/**
	 * Text "yyyy-MM-dd HH:mm:ss" in DBManager, which orders pages by it newest first and matches a
	 * search time of form "yyyy-MM-dd" against its first 10 characters.
	 */
	private String receiveTime;
	private String groupId;
	private String groupName;
	private String url;
	private String orgCode;
	/**
	 * Stored as isRead 1 or 0; reading back treats only 1 as true.
	 */
	private boolean read;
	private String groupNameEn;
	private String titleEn;
	private String contentEn;
	/**
	 * In DBManager.removeExpiredMessages a value above 0 removes the message that many days after
	 * receiveTime; 0 keeps it.
	 */
	private int aliveDays;
	/**
	 * Compared as text with the current time in the same format; empty or null means no end.
	 */
	private String endTime;
	private String sendTime;
	private String pubTime;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getGroupNameEn() {
		return groupNameEn;
	}

	public void setGroupNameEn(String groupNameEn) {
		this.groupNameEn = groupNameEn;
	}

	public String getTitleEn() {
		return titleEn;
	}

	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
	}

	public String getContentEn() {
		return contentEn;
	}

	public void setContentEn(String contentEn) {
		this.contentEn = contentEn;
	}

	public int getAliveDays() {
		return aliveDays;
	}

	public void setAliveDays(int aliveDays) {
		this.aliveDays = aliveDays;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}
}
