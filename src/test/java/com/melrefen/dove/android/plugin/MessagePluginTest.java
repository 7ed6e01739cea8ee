/*
 * Exercises the MessagePlugin actions a web page calls, against a message store opened for one
 * account and filled with three messages in two groups. Each call goes through PageCalls.exec on
 * the same facade page and reads the first result as a string. The main test runs the actions in
 * an order where each step sees the store changes made before it, so reordering them changes the
 * expected counts.
 */
package com.melrefen.dove.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrefen.dove.AppStandIns;
import com.melrefen.dove.android.pojo.MessagePO;
import com.melrefen.dove.android.service.api.ApiManager;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;
import com.selnotro.chameleon.activity.FacadeActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageCalls;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagePluginTest {
    @Rule
    public AppStandIns standIns = new AppStandIns();
    private FacadeActivity page;

    /**
     * Builds a message with the fields the store and the detail redirect use; its url points at
     * the detail route for the id, which redirectMessageDetailPage is later expected to load.
     */
    static MessagePO message(String id, String groupId, String title, String receiveTime) {
        MessagePO po = new MessagePO();
        po.setMessageId(id);
        po.setGroupId(groupId);
        po.setGroupName("组" + groupId);
        po.setTitle(title);
        po.setReceiveTime(receiveTime);
        po.setUrl("file:///android_asset/www/index.html#com.melrefen.message/detail?id=" + id);
        po.setExtras("{}");
        po.setEndTime("");
        return po;
    }

    @Before
    public void storedMessages() {
        // The store is opened for account u1001 before the insert; group 1 gets messages 1 and 2,
        // and group 2 gets message 3, all unread to begin with.
        page = AppStandIns.page(null);
        DBManager.getInstance().openDB("u1001");
        List<MessagePO> messages = new ArrayList<>();
        messages.add(message("1", "1", "系统升级", "2026-05-01 08:00:00"));
        messages.add(message("2", "1", "停机通知", "2026-05-02 08:00:00"));
        messages.add(message("3", "2", "CA1234保障", "2026-05-03 08:00:00"));
        DBManager.getInstance().insertMessage(messages);
    }

    private String call(String action, String args) throws Exception {
        // Only the first result of the call is read, as a string.
        return PageCalls.exec(page, "MessagePlugin", action, args).next().getStrMessage();
    }

    @Test
    public void pageActionsReadAndChangeTheStore() throws Exception {
        // Index 1 of the group list is expected to be group 1, which holds messages 1 and 2, both
        // still unread here.
        JSONObject group = new JSONObject(call("groupList", "[]")).getJSONArray("result").getJSONObject(1);
        assertEquals("1", group.getString("groupId"));
        assertEquals(2, group.getInt("unReadCount"));
        assertEquals(2, group.getInt("messageCount"));
        // Within group 1, message 2, which has the later receive time, is expected first.
        assertEquals("2", new JSONObject(call("messageList", "[\"1\",\"1\"]")).getJSONArray("result").getJSONObject(0).getString("messageId"));
        // The reply is expected to show the message as it was before marking, while the following
        // unread count of 2, down from 3, shows that the mark took effect.
        assertTrue(call("readThisMessage", "[\"2\"]").contains("\"isRead\": false"));
        assertEquals("2", call("getUnreadCount", "[]"));
        assertEquals("1", new JSONObject(call("searchMessage", "[\"1\",\"升级\",\"2026-05-01\",\"2026-05-01\",\"1\"]"))
                .getJSONArray("result").getJSONObject(0).getString("messageId"));
        // Removing unread message 1 and then marking message 3 read leaves no unread messages,
        // hence the count of 0.
        call("removeMessage", "[\"1\"]");
        assertEquals("success", call("updateByMessage", "[\"{\\\"isRead\\\":true}\",\"3\"]"));
        assertEquals("0", call("getUnreadCount", "[]"));
        call("redirectMessageDetailPage", "[\"3\"]");
        assertEquals("file:///android_asset/www/index.html#com.melrefen.message/detail?id=3", AppStandIns.loadedUrl(page));
    }

    @Test
    public void expiredSessionCodeIsAnsweredOnce() throws Exception {
        standIns.rest.account("u1001", "tok-1001");
        DoveSP.getInstance().save("key_logined_access_token", "stale");
        ApiManager.getInstance().obtainMessageList("u1001");
        assertEquals("-4", call("groupList", "[]"));
        assertTrue(call("groupList", "[]").contains("\"groupId\""));
    }
}
