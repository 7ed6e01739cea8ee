/*
 * Feeds hand-written JSON and XML strings to the app's parsers and checks the objects and the JSON
 * they produce. The JSON parsers wrap each answer in a DovePo envelope of resultCode, resultMsg
 * and result. The tests cover field mapping, defaults for absent or "null" values, and what comes
 * back for null or non-object input. They also cover writing objects back through object2Json. The
 * XML test fills an MdmMessagePO from a push document and reuses one parser across two calls.
 */
package com.melrefen.dove.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrefen.dove.android.parser.json.AppUpdateParser;
import com.melrefen.dove.android.parser.json.HotFixParser;
import com.melrefen.dove.android.parser.json.MessageGroupListParser;
import com.melrefen.dove.android.parser.json.MessageListParser;
import com.melrefen.dove.android.parser.xml.MdmMessageParser;
import com.melrefen.dove.android.pojo.AppUpdatePo;
import com.melrefen.dove.android.pojo.DovePo;
import com.melrefen.dove.android.pojo.HotFixPO;
import com.melrefen.dove.android.pojo.MdmMessagePO;
import com.melrefen.dove.android.pojo.MessageGroupPO;
import com.melrefen.dove.android.pojo.MessagePO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    @Test
    public void messageListKeepsEveryFieldAndDefaults() {
        // The second message gives only an id and the text null for aliveDays, so the later
        // asserts read the defaults for every other field.
        DovePo<List<MessagePO>> po = new MessageListParser().parser("{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":["
                + "{\"id\":\"7\",\"title\":\"T\",\"content\":\"C\",\"groupId\":\"g1\",\"groupName\":\"G\",\"url\":\"u\","
                + "\"orgCode\":\"o\",\"receiveTime\":\"r\",\"titleEn\":\"TE\",\"contentEn\":\"CE\",\"groupNameEn\":\"GE\","
                + "\"aliveDays\":\"3\",\"extras\":{\"endTime\":\"2026-12-31\",\"sendTime\":\"s\",\"pubTime\":\"p\"}},"
                + "{\"id\":\"8\",\"aliveDays\":\"null\"}]}");
        assertEquals("0", po.getResultCode());
        assertEquals("ok", po.getResultMsg());
        MessagePO m = po.getResult().get(0);
        assertEquals("7", m.getMessageId());
        // aliveDays arrives as the string 3 and is expected back as the int 3.
        assertEquals(3, m.getAliveDays());
        assertEquals("2026-12-31", m.getEndTime());
        assertEquals("p", m.getPubTime());
        // The extras object is kept as its raw JSON text, while endTime, sendTime and pubTime are
        // also read out of it.
        assertEquals("{\"endTime\":\"2026-12-31\",\"sendTime\":\"s\",\"pubTime\":\"p\"}", m.getExtras());
        assertFalse(m.isRead());
        MessagePO bare = po.getResult().get(1);
        // The expected defaults differ by field: the text null for aliveDays gives 0, a missing
        // endTime gives an empty string, and a missing sendTime stays null.
        assertEquals(0, bare.getAliveDays());
        assertEquals("", bare.getEndTime());
        assertNull(bare.getSendTime());

        // A message without extras is written with null extras.
        String json = new MessageListParser().object2Json(Arrays.asList(m, bare));
        // The written JSON uses the key messageId rather than the id key read in, and puts a space
        // after each colon, so these contains checks depend on that exact formatting.
        assertTrue(json.contains("\"messageId\": \"7\""));
        assertTrue(json.contains("\"endTime\": \"2026-12-31\""));
        assertTrue(json.contains("\"extras\": null"));
    }

    @Test
    public void envelopeRules() {
        // For null input and for a top-level array the parser returns null rather than an
        // envelope. A resultCode with no result gives an empty list. For the hot-fix parser a null
        // result stays null.
        assertNull(new MessageListParser().parser(null));
        assertNull(new MessageListParser().parser("[1]"));
        assertTrue(new MessageListParser().parser("{\"resultCode\":\"-4\"}").getResult().isEmpty());
        assertNull(new HotFixParser().parser("{\"result\":null}").getResult());

        // The hot-fix key build is expected under getBuildNumber; mainDecompress is a Boolean that
        // stays null when absent, as the next check shows.
        HotFixPO fix = new HotFixParser().parser("{\"result\":{\"build\":5,\"url\":\"z\",\"mainDecompress\":true}}").getResult();
        assertEquals(5, fix.getBuildNumber());
        assertTrue(fix.getMainDecompress());
        assertNull(new HotFixParser().parser("{\"result\":{\"url\":\"z\"}}").getResult().getMainDecompress());

        AppUpdatePo update = new AppUpdateParser().parser("{\"result\":{\"version\":\"2.0\",\"url\":\"a.apk\"}}").getResult();
        // A missing build number in an update answer is expected as 0.
        assertEquals(0, update.getBuild());
        assertEquals("2.0", update.getVersion());

        MessageGroupPO group = new MessageGroupPO();
        group.setGroupId("g1");
        group.setUnReadMessageCount(2);
        group.setMessageCount(5);
        String groups = new MessageGroupListParser().object2Json(Collections.singletonList(group));
        // Setter names and JSON keys differ here: setUnReadMessageCount is written out as
        // unReadCount.
        assertTrue(groups.contains("\"unReadCount\": 2") && groups.contains("\"messageCount\": 5"));
    }

    @Test
    public void mdmPushXmlFillsTheKnownTags() throws Exception {
        MdmMessageParser parser = new MdmMessageParser();
        // Known tags fill the matching fields, while the unknown Other tag and the trailing text
        // are expected to be ignored; the URI's JSON stays as raw text.
        parser.parser("<Push><MsgType>1</MsgType><MsgUUID>u-1</MsgUUID><MsgContent>Hello</MsgContent>"
                + "<AppPackage>com.melrefen.dove</AppPackage><URI>{\"gid\":\"3\",\"id\":\"9\"}</URI><Other>x</Other>"
                + "<Badge>2</Badge>tail</Push>");
        MdmMessagePO po = parser.getMdmMessagePO();
        assertEquals("Hello", po.getMsgContent());
        assertEquals("u-1", po.getMsgUUID());
        assertEquals("{\"gid\":\"3\",\"id\":\"9\"}", po.getUri());
        assertEquals("2", po.getBadge());
        // No NoticeSound tag was given, so that field stays null.
        assertNull(po.getNoticeSound());

        // A null document leaves the earlier parse in place, so the same parser still holds Hello
        // afterwards.
        parser.parser(null);
        assertEquals("Hello", parser.getMdmMessagePO().getMsgContent());
    }
}
