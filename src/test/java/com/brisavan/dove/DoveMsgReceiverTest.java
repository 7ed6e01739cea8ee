/*
 * Tests the push-message path under Robolectric. One MPushServer is shared by the whole class;
 * before each test, login() runs the CubeLoginPlugin login action from a page and waits for the
 * work it starts. Later tests either push through the server and wait for notifications, acks and
 * receipts, or hand bodies straight to DoveMsgReceiver.onReceive. Results are read from the
 * NotificationManager shadow, with sound and vibration set through the "setting" preferences.
 */
package com.brisavan.dove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.melrefen.dove.AppStandIns;

import mpush.MPushServer;

import org.apache.cordova.PageCalls;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoveMsgReceiverTest {
    private static MPushServer server;
    @Rule
    public AppStandIns standIns = new AppStandIns();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class and stopped in stopServer, so acks from earlier tests stay in
        // acked().
        server = MPushServer.start(MPushServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() throws Exception {
        // Sets up the account and token, plus the MPush settings, whose address uses this server's
        // port.
        standIns.rest.account("u1", "tok-1").mpushConfig("http://mpush.example:" + MPushServer.PORT, "mpush", "MPush推送", "MPush");
        // Passes account, token and display name in the order CubeLoginPlugin reads them.
        PageCalls.exec(AppStandIns.page(null), "CubeLoginPlugin", "login", "[\"u1\",\"tok-1\",\"张三\"]").next();
        // Blocks until the tasks started by login are done, so each test begins after them.
        AppStandIns.until(AppStandIns::tasksDone);
    }

    /** The MPush body: its content holds a content string, which past the prefix holds the text and URI. */
    private static byte[] body(String msgId, String text, String uri) throws Exception {
        // Three layers of JSON: the body's content is a string whose own content is a fixed prefix
        // followed by an object holding the text and URI.
        String inner = "MPush开源推送，" + new JSONObject().put("content", text).put("URI", uri);
        String content = new JSONObject().put("content", inner).toString();
        return new JSONObject().put("msgId", msgId).put("content", content).toString().getBytes("UTF-8");
    }

    private Notification waitFor(int id) throws InterruptedException {
        AppStandIns.until(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    private static void waitForAck(int id) throws InterruptedException {
        AppStandIns.until(() -> server.acked().contains(id));
        assertTrue(server.acked().contains(id));
    }

    @Test
    public void loginStartsMPushAndAQueuedMessageIsShownAckedAndSynced() throws Exception {
        // A message is stored for u1 before the push, and its returned id is later looked for
        // among the receipts.
        String stored = standIns.rest.send("u1", "3", "航班保障", "CA1234", "Gate B12", "", 0, "");
        int id = server.push("u1", body("msg_42", "Gate B12", "{\"id\":\"9\",\"gid\":\"3\"}"));
        // The numeric part of msgId, here 42, becomes the notification id.
        Notification notification = waitFor(42);
        AppStandIns.assertOpensMessage(notification, "Gate B12", "3", "9");
        // With no settings changed, the notification takes lights, sound and vibration.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
        waitForAck(id);
        AppStandIns.until(() -> standIns.rest.receipts().contains("u1:" + stored));
        assertTrue(standIns.rest.receipts().contains("u1:" + stored));
    }

    private void receive(byte[] body, int id) {
        Intent intent = new Intent("com.brisavan.MESSAGE_RECEIVED").putExtra("push_message", body);
        // An id of 0 is left out of the intent, so these messages carry no push_message_id to ack.
        new DoveMsgReceiver().onReceive(app, id > 0 ? intent.putExtra("push_message_id", id) : intent);
    }

    @Test
    public void emptyOrMalformedBodiesPostNothingAndIdZeroIsNotAcked() throws Exception {
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("vibrateOn", "off").commit();
        receive(body("msg_7", "Gate C1", "{\"id\":\"1\",\"gid\":\"2\"}"), 0);
        // With vibrateOn set to off, the posted notification keeps only lights and sound.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, waitFor(7).defaults);
        // None of the next four posts anything: a body that is not JSON, a URI without gid, a
        // msgId with no numeric part, and inner content with no text or URI.
        receive("not json".getBytes("UTF-8"), 0);
        receive(body("msg_8", "Gate C2", "{\"id\":\"1\"}"), 0);
        receive(body("msg_x", "Gate C3", "{\"id\":\"1\",\"gid\":\"2\"}"), 0);
        receive(new JSONObject().put("msgId", "msg_9").put("content", "{\"content\":\"{}\"}").toString().getBytes("UTF-8"), 0);
        // An empty body still gets acked when the intent carries id 5.
        receive(new byte[0], 5);
        waitForAck(5);
        assertEquals(1, shadowOf(manager).size());
        // Only the one posted notification exists, and nothing was acked for id 0.
        assertFalse(server.acked().contains(0));
    }

    @Test
    public void mpushStartsWithoutThePhonePermission() {
        // Without READ_PHONE_STATE, initPush must still run without throwing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        MpushUtil.initPush(app, "http://mpush.example:" + MPushServer.PORT, "u1");
    }

    @Test
    public void soundAndVibrationSettingsHoldOnTheChannel() throws Exception {
        receive(body("msg_5", "Gate C1", "{\"id\":\"1\",\"gid\":\"2\"}"), 0);
        // With default settings, the channel of the posted notification vibrates and has a sound.
        NotificationChannel channel = manager.getNotificationChannel(waitFor(5).getChannelId());
        assertTrue(channel.shouldVibrate());
        assertNotNull(channel.getSound());
        // After both settings are switched off, the channel used for the next message has neither.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("soundOn", "off").putString("vibrateOn", "off").commit();
        receive(body("msg_6", "Gate C2", "{\"id\":\"1\",\"gid\":\"2\"}"), 0);
        channel = manager.getNotificationChannel(waitFor(6).getChannelId());
        assertFalse(channel.shouldVibrate());
        assertNull(channel.getSound());
    }
}
