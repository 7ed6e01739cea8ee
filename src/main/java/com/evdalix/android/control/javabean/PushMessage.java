/*
 * Holds one push message as four string fields with getters and setters; each field starts as an
 * empty string, so a getter returns "" rather than null until its setter stores another value.
 */
package com.evdalix.android.control.javabean;

public class PushMessage {

	String MsgType ="";
	String MsgUUID ="";
	String MsgContent = "";
	String Parameters ="";

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		this.MsgType = msgType;
	}

	public String getMsgUUID() {
		return MsgUUID;
	}

	public void setMsgUUID(String msgUUID) {
		this.MsgUUID = msgUUID;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public void setMsgContent(String msgContent) {
		this.MsgContent = msgContent;
	}

	public String getParameters() {
		return Parameters;
	}
	public void setParameters(String parameters) {
		this.Parameters = parameters;
	}
}
