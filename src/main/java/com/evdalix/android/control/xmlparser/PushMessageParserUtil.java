/*
 * Turns one push XML string into a PushMessage by walking pull-parser events. It copies the text
 * of the MsgType, MsgUUID, MsgContent and Parameters elements and ignores all other elements.
 * Exceptions are printed, not thrown.
 */
package com.evdalix.android.control.xmlparser;

import android.util.Xml;

import com.evdalix.android.control.javabean.PushMessage;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PushMessageParserUtil {

	/**
	 * 解析推送的xml消息; 解析失败时返回已读到的字段, 其余为空串
	 * 
	 * @param xml
	 * @return PushMessage
	 */
	public static PushMessage parserPushMessage(String xml) {
		PushMessage pushMessage = new PushMessage();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Name of the element now open; it is cleared on each end tag, so text between
			// elements is never assigned.
			String tag = null;
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (parserEvent == XmlPullParser.END_TAG) {
					tag = null;
				} else if (parserEvent == XmlPullParser.TEXT && tag != null) {
					if (tag.equals("MsgType")) {
						pushMessage.setMsgType(parser.getText());
					} else if (tag.equals("MsgUUID")) {
						pushMessage.setMsgUUID(parser.getText());
					} else if (tag.equals("MsgContent")) {
						pushMessage.setMsgContent(parser.getText());
					} else if (tag.equals("Parameters")) {
						pushMessage.setParameters(parser.getText());
					}
				}
				// If a field element appears twice, its later text overwrites the earlier one.
				parserEvent = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pushMessage;
	}
}
