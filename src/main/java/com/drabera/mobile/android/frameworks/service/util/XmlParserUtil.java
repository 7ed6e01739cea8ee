/*
 * Turns XML strings returned by the platform into bean objects using an XmlPullParser. Both
 * parsers walk the events and act only on start tags, matching tag names without regard to case
 * and filling fields from each tag's text. A Command or HNAKey object is created only when its
 * root tag is seen, so child tags must follow that tag. parserCommand also writes the visit record
 * ID and the MDM flag into the shared HNADictionary singleton as it parses. Any parse failure is
 * caught and printed, and whatever was built up to that point is returned.
 */
package com.drabera.mobile.android.frameworks.service.util;

import com.drabera.mobile.android.frameworks.service.bean.CheckVersion;
import com.drabera.mobile.android.frameworks.service.bean.Command;
import com.drabera.mobile.android.frameworks.service.bean.HNAKey;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserUtil {

    /**
     * 解析所有和平台网络的请求后返回的xml
     * 
     * @param xml
     *            Command是从后台获取的所有xml包含的类
     * @return 如果以后类更新需要对应增加
     */
    public static Command parserCommand(String xml) {
        Command com = null;
        // A null or empty string returns null without creating a parser.
        if ((null != xml) && !("".equals(xml))) {
            try {
                CheckVersion version = null;
                int parserEvent;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespaces on, getName returns the local name without its prefix, so
                // prefixed tags still match.
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xml));
                parserEvent = parser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String elementName = parser.getName();
                            // Any child tag that comes before Commands meets a null com. The
                            // NullPointerException falls to the last catch, and the method returns
                            // null.
                            if (elementName.equalsIgnoreCase("Commands")) {
                                com = new Command();
                            } else if (elementName.equalsIgnoreCase("QueryDev")) {
                                com.setQueryDevcieName(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("VisitRecordID")) {
                                String nextText = parser.nextText();
                                com.setVisitRecordID(nextText);
                                // Besides filling the Command, the ID is copied into the global
                                // dictionary for later requests.
                                HNADictionary.getInstance().visitRecordID = nextText;
                            } else if (elementName.equalsIgnoreCase("CheckVersion")) {
                                // The version fields below are set on this object, so they need a
                                // CheckVersion tag earlier in the document.
                                version = new CheckVersion();
                                com.setCheckVersion(version);
                            } else if (elementName.equalsIgnoreCase("MDMMangeUrl")) {
                                com.setDownloadUrl(parser.nextText());
                                // The flag is only ever set to true here, and it stays true for
                                // later parses.
                                HNADictionary.getInstance().IS_MDM_MANAGER = true;
                                MyLog.i("---->>当前设备：："
                                        + (HNADictionary.getInstance().IS_MDM_MANAGER ? "强控" : "非强控"));
                            } else if (elementName.equalsIgnoreCase("verUpgradeId")) {
                                version.setVerUpgradeId(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("verNumber")) {
                                version.setVerNumber(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("verDesc_CN")) {
                                version.setVerDesc_CN(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("verDesc_EN")) {
                                version.setVerDesc_EN(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("verUrl")) {
                                version.setVerUrl(parser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    // nextText leaves the parser on the matching end tag, so this call moves past
                    // it and the text is never read twice.
                    parserEvent = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return com;
    }

    /**
     * 解析应用WebServices返回的Key
     * 
     * @param xml
     *            返回的xml信息
     */
    public static HNAKey getKey(String xml) {
        HNAKey key = null;
        // A null or empty string returns null without creating a parser.
        if ((null != xml) && !("".equals(xml))) {
            try {
                int parserEvent;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xml));
                parserEvent = parser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    switch (parserEvent) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String elementName = parser.getName();
                            // The HNAKey exists only after the Key tag. The key fields below are
                            // filled only if they come after it.
                            if (elementName.equalsIgnoreCase("Key")) {
                                key = new HNAKey();
                            } else if (elementName.equalsIgnoreCase("reqEncrpytType")) {
                                key.setRequestType(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("respEncrpytType")) {
                                key.setResponseType(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("publicKey1")) {
                                key.setPublicKey1(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("privateKey1")) {
                                key.setPrivateKey1(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("publicKey2")) {
                                key.setPublicKey2(parser.nextText());
                            } else if (elementName.equalsIgnoreCase("privateKey2")) {
                                key.setPrivateKey2(parser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    parserEvent = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null when no Key tag was found. After a caught failure it holds only the fields read
        // before the error.
        return key;
    }

    /**
     * 本地进行解析所有和平台网络的请求后返回的xml的RSA密钥
     * 
     * @param content
     * @return
     */
    public String getRSAKey(String content) {

        return "";
    }
}
