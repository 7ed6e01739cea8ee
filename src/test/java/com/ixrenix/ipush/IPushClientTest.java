package com.ixrenix.ipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.ipush.core.IPushClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.UndeclaredThrowableException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** IPS1-IPS3 through IPushClient against mosquitto and the operation server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IPushClientTest {
    @Rule
    public final IPushRig rig = new IPushRig();

    @Test
    public void initRegistersOverMqttAndReportsXwId() throws Exception {
        String xwId = rig.init();
        assertEquals(IPushRig.server.regIds.values().iterator().next(), xwId);
        assertTrue(IPushRig.server.registered.contains(xwId));
        assertEquals(xwId, rig.app.getSharedPreferences("ipush", 0).getString("xw_reg_id", ""));
    }

    @Test
    public void initWithoutBrokerReportsConnectFailure() throws Exception {
        IPushClient.init(rig.app, "tcp://127.0.0.1:1", rig.listener);
        assertEquals("通道连接失败", rig.event("failed -300 "));
    }

    @Test
    public void callsWithoutTheLicenceFlagAreRefused() {
        rig.app.getSharedPreferences("auth_flag", 0).edit().clear().commit();
        try {
            IPushClient.bindAlias(rig.app, "nobody");
            throw new AssertionError("passed the licence check");
        } catch (UndeclaredThrowableException e) {
            assertEquals("sdk auth verified failed", e.getCause().getMessage());
        }
        rig.app.getSharedPreferences("auth_flag", 0).edit().putBoolean("auth_key", true).commit();
    }

    @Test
    public void registrationRetriesShareOneLimitOfThree() throws Exception {
        IPushRig.server.failNext.put("1", 2);
        IPushRig.server.failNext.put("2", 2);
        int before = IPushRig.server.requests.size();
        IPushClient.init(rig.app, IPushRig.BROKER, rig.listener);
        assertEquals("refused request 2", rig.event("failed -300 "));
        assertEquals("[0, 1, 1, 1, 2, 1, 2]", types(IPushRig.server.requests.subList(before, IPushRig.server.requests.size())));
    }

    @Test
    public void commandsGoToTheServerAndComeBackAsResults() throws Exception {
        String xwId = rig.init();
        String miId = rig.event("manuId ");
        IPushClient.bindAlias(rig.app, "alice");
        assertEquals("BIND_ALIAS 0 |", rig.command("BIND_ALIAS"));
        assertEquals(xwId, IPushRig.server.aliases.get("alice"));
        IPushClient.unbindAlias(rig.app, "bob");
        assertEquals("UNBIND_ALIAS -1 |alias bob not bound", rig.command("UNBIND_ALIAS"));
        IPushClient.scribeTopic(7);
        rig.command("SUBSCRIBE 0");
        assertTrue(IPushRig.server.topics.get(xwId).contains(7));
        IPushClient.reportClickEvent(rig.app, "clicked-1");
        assertEquals("REPORT_CLICK_EVENT 0 |clicked-1", rig.command("REPORT_CLICK_EVENT"));
        IPushRig.await(() -> IPushRig.server.clicks.contains("clicked-1") && rig.app.getSharedPreferences("MSG_CACHE", 0).getAll().isEmpty());
        IPushRig.server.push("alice", "news", message(1, "old news"));
        IPushClient.requestHistoryMsg(rig.app, "news");
        assertTrue(rig.command("HISTORY_MESSAGE 0 [").contains("old news"));
        assertEquals(Arrays.asList("XIAOMI"), IPushClient.getEnableChannels());
        assertEquals("XIAOMI", IPushClient.getCurrentChannel());
        assertEquals(miId, IPushClient.getChannelRegId(rig.app));
        assertNull(IPushClient.getPassThroughRegId(rig.app));
        IPushClient.setBadge(rig.app, 3);
        assertEquals(3, rig.broadcasts("android.intent.action.BADGE_COUNT_UPDATE").get(0).getIntExtra("badge_count", 0));
    }

    @Test
    public void clickBeforeInitIsCachedAndReissued() throws Exception {
        IPushClient.reportClickEvent(rig.app, "early-click");
        assertEquals(1, rig.app.getSharedPreferences("MSG_CACHE", 0).getAll().size());
        rig.init();
        assertTrue(IPushRig.await(() -> IPushRig.server.clicks.contains("early-click")
                && rig.app.getSharedPreferences("MSG_CACHE", 0).getAll().isEmpty()));
    }

    @Test
    public void unansweredOperationTimesOut() throws Exception {
        rig.init();
        IPushRig.server.unanswered.add("4");
        try {
            IPushClient.bindAlias(rig.app, "carol");
            assertTrue(rig.command("CHANNEL_CONNECTION -1 |操作超时").startsWith("CHANNEL_CONNECTION"));
        } finally {
            IPushRig.server.unanswered.clear();
        }
    }

    @Test
    public void messagesNotifyOpenOnClickAndPassThrough() throws Exception {
        rig.init();
        IPushClient.bindAlias(rig.app, "dave");
        rig.command("BIND_ALIAS 0");
        JsonObject notice = message(0, "meeting at nine");
        notice.add("clickAction", JsonParser.parseString("{\"type\":1,\"url\":\"https://example.org/m\"}"));
        String msgId = IPushRig.server.push("dave", "news", notice);
        assertTrue(IPushRig.await(() -> notifications().size() == 1 && IPushRig.server.stateReports.contains(msgId)));
        Notification shown = notifications().get(0);
        assertEquals("meeting at nine", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("meeting at nine", rig.broadcasts("com.ixrenix.ipush.NOTI_MESSAGE").get(0).getStringExtra("msgContent"));
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(rig.app).getNextStartedActivity();
        assertEquals("https://example.org/m", opened.getDataString());
        assertTrue(IPushRig.await(() -> IPushRig.server.clicks.contains(msgId)));
        IPushRig.server.push("dave", "news", message(1, "silent data"));
        assertTrue(IPushRig.await(() -> rig.passThrough.contains("Dove|silent data")));
        assertEquals(1, notifications().size());
    }

    @Test
    public void sameMessageIsDroppedWithinSixtySeconds() throws Exception {
        rig.init();
        IPushClient.bindAlias(rig.app, "erin");
        rig.command("BIND_ALIAS 0");
        JsonObject notice = message(0, "once");
        IPushRig.server.push("erin", "news", notice);
        IPushRig.server.push("erin", "news", notice);
        assertTrue(IPushRig.await(() -> IPushRig.server.stateReports.contains(notice.get("msgId").getAsString())));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        IPushRig.server.push("erin", "news", notice);
        assertTrue(IPushRig.await(() -> notifications().size() == 2));
    }

    static JsonObject message(int pushType, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("pushType", pushType);
        message.addProperty("title", "Dove");
        message.addProperty("content", content);
        return message;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String types(List<String> requests) {
        return requests.stream().map(r -> r.substring(0, r.indexOf(':'))).toList().toString();
    }
}
