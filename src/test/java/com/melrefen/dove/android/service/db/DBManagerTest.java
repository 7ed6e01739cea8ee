/*
 * Exercises DBManager's message table on a database opened for user u1001: insertion with
 * de-duplication, paging, search by title and day, removal by search, and expiry. Each test builds
 * MessagePO rows through message() and compares result order by message id through ids().
 */
package com.melrefen.dove.android.service.db;

import static org.junit.Assert.assertEquals;

import com.melrefen.dove.AppStandIns;
import com.melrefen.dove.android.pojo.MessagePO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    @Rule
    public AppStandIns standIns = new AppStandIns();
    private DBManager db;

    @Before
    public void open() {
        // init must come before getInstance, and openDB with the account id must come before any
        // insert or read.
        DBManager.init(RuntimeEnvironment.getApplication());
        db = DBManager.getInstance();
        db.openDB("u1001");
    }

    /**
     * Every message lands in group "1", the group the paging and search calls below ask for.
     */
    private static MessagePO message(int id, String title, String receiveTime, int aliveDays, String endTime) {
        MessagePO po = new MessagePO();
        po.setMessageId(String.valueOf(id));
        po.setGroupId("1");
        po.setTitle(title);
        po.setReceiveTime(receiveTime);
        po.setAliveDays(aliveDays);
        po.setEndTime(endTime);
        return po;
    }

    private static List<String> ids(List<MessagePO> messages) {
        List<String> ids = new ArrayList<>();
        for (MessagePO po : messages) {
            ids.add(po.getMessageId());
        }
        return ids;
    }

    @Test
    public void pagesHoldTenNewestFirstAndStoredMessagesAreNotStoredAgain() {
        List<MessagePO> messages = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            messages.add(message(i, "消息", String.format("2026-05-%02d 08:00:00", i), 0, ""));
        }
        // insertMessage returns the rows it actually stored: all twelve the first time, and none
        // when three of them come again.
        assertEquals(12, db.insertMessage(messages).size());
        assertEquals(0, db.insertMessage(messages.subList(0, 3)).size());
        // Newest first by receive time, so message 12 heads the first page.
        assertEquals("12", db.readMessageListPage("1", "1").get(0).getMessageId());
        // With twelve rows the second page holds only messages 2 and 1, so a page holds ten.
        assertEquals(List.of("2", "1"), ids(db.readMessageListPage("1", "2")));
        // A group with no messages gives an empty list, not null.
        assertEquals(0, db.readMessageListPage("2", "1").size());
    }

    @Test
    public void searchMatchesTitleAndDaysByTheirLength() {
        List<MessagePO> messages = new ArrayList<>();
        messages.add(message(1, "系统升级", "2026-05-01 08:00:00", 0, ""));
        messages.add(message(2, "系统升级完成", "2026-05-02 23:59:59", 0, ""));
        messages.add(message(3, "停机", "2026-05-02 09:00:00", 0, ""));
        db.insertMessage(messages);
        // Title match plus a one-day range: message 2, stamped at the last second of that day, is
        // still inside, so a bare day bound covers the whole day; message 1 matches the title but
        // falls a day earlier.
        assertEquals(List.of("2"), ids(db.searchMessage("1", "升级", "2026-05-02", "2026-05-02", "1")));
        // Empty strings mean no filter, so all three come back newest first.
        assertEquals(List.of("2", "3", "1"), ids(db.searchMessage("", "", "", "", "1")));
        // Removes message 1 but keeps message 2, which also matches the title but falls a day
        // later.
        db.removeMessageBySearch("升级", "", "2026-05-01");
        assertEquals(List.of("2", "3"), ids(db.searchMessage("", "", "", "", "1")));
    }

    @Test
    public void expiryFollowsAliveDaysAndEndTime() {
        // Times use the stored text format and are all relative to now, so the test holds on any
        // day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = format.format(new Date());
        String tenDaysAgo = format.format(new Date(System.currentTimeMillis() - 10 * 86400000L));
        String elevenDaysAgo = format.format(new Date(System.currentTimeMillis() - 11 * 86400000L));
        String tomorrow = format.format(new Date(System.currentTimeMillis() + 86400000L));
        List<MessagePO> messages = new ArrayList<>();
        messages.add(message(1, "七天", tenDaysAgo, 7, ""));
        messages.add(message(2, "三十天", tenDaysAgo, 30, ""));
        messages.add(message(3, "已截止", now, 0, tenDaysAgo));
        messages.add(message(4, "明天截止", now, 0, tomorrow));
        messages.add(message(5, "长期", elevenDaysAgo, 0, ""));
        db.insertMessage(messages);
        // Message 1 (ten days old, seven alive days) and message 3 (end time ten days ago) should
        // expire. Message 2 (thirty alive days), message 4 (ends tomorrow) and message 5 (eleven
        // days old, but with no alive days and no end time) should remain.
        db.removeExpiredMessages();
        // Survivors come back newest first: 4 received now, then 2 from ten days ago, then 5 from
        // eleven days ago.
        assertEquals(List.of("4", "2", "5"), ids(db.searchMessage("", "", "", "", "1")));
    }
}
