/*
 * Plain holder for one message group with its id, name, unread count and total count.
 */
package com.melrefen.dove.android.pojo;

/**
 * 消息组, with its unread and total message counts
 */
public class MessageGroupPO extends BasePO {

	private String groupId;
	private String groupName;
	/**
	 * DBManager.readMessageGroupList fills this with SUM(isRead=0) over the group's rows and
	 * messageCount with COUNT(*), so it is never above messageCount.
	 */
	private int unReadMessageCount;
	private int messageCount;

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

	public int getUnReadMessageCount() {
		return unReadMessageCount;
	}

	public void setUnReadMessageCount(int unReadMessageCount) {
		this.unReadMessageCount = unReadMessageCount;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
}
