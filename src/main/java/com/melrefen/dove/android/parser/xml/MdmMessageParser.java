/*
 * Parses an XML message with an Android pull parser into an MdmMessagePO, which is read back
 * through getMdmMessagePO after parser returns. parser drives the event loop and hands every event
 * to handlingTag. handlingTag tracks the current element name in the startTag field and copies
 * element text into the object for seven known tags. One instance keeps its last result between
 * calls.
 */
package com.melrefen.dove.android.parser.xml;

import android.util.Xml;

import com.melrefen.dove.android.pojo.MdmMessagePO;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MdmMessageParser {
    /**
     * State shared by parser and handlingTag: startTag holds the name of the element most recently
     * opened since the last end tag, or null.
     */
    private XmlPullParser parser;
    private String startTag;
    private MdmMessagePO mdmMessagePO;

    /**
     * Null input returns at once and leaves any earlier result in place. Malformed XML surfaces as
     * XmlPullParserException partway through, after some fields may already be set.
     */
    public void parser(String xmlString) throws XmlPullParserException, IOException {
        if (xmlString != null) {
            parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlString));
        } else {
            return;
        }
        if (parser != null) {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                handlingTag(eventType, nodeName, parser);
                eventType = parser.next();
            }
        }
    }

    private void handlingTag(int eventType, String nodeName, XmlPullParser parser) {
        switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                // The object is created only at the document start, so each call with non-null
                // input starts a fresh result.
                mdmMessagePO = new MdmMessagePO();
                break;
            case XmlPullParser.START_TAG:
                this.startTag = nodeName;
                break;
            case XmlPullParser.END_TAG:
                // Clearing the name on every end tag means whitespace text between elements, such
                // as the newline after </MsgType>, is ignored instead of overwriting a field.
                this.startTag = null;
                break;
            case XmlPullParser.TEXT:
                if (this.startTag == null) {
                    return;
                }
                // Tag matching is case-sensitive and unknown tags are skipped; if a known tag
                // repeats, its last text wins.
                if (this.startTag.equals("MsgType")) {
                    mdmMessagePO.setMsgType(parser.getText());
                } else if (this.startTag.equals("MsgUUID")) {
                    mdmMessagePO.setMsgUUID(parser.getText());
                } else if (this.startTag.equals("MsgContent")) {
                    mdmMessagePO.setMsgContent(parser.getText());
                } else if (this.startTag.equals("AppPackage")) {
                    mdmMessagePO.setAppPackage(parser.getText());
                } else if (this.startTag.equals("NoticeSound")) {
                    mdmMessagePO.setNoticeSound(parser.getText());
                } else if (this.startTag.equals("URI")) {
                    mdmMessagePO.setUri(parser.getText());
                } else if (this.startTag.equals("Badge")) {
                    mdmMessagePO.setBadge(parser.getText());
                }
                break;
        }
    }

    /**
     * Returns null until a non-null string has been parsed.
     */
    public MdmMessagePO getMdmMessagePO() {
        return mdmMessagePO;
    }
}
