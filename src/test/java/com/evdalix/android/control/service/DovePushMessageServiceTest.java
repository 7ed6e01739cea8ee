/*
 * Runs DovePushMessageService under Robolectric against real mosquitto brokers: one shared on port
 * 1888 for the class, and others on free ports for tests that need a broker of their own or one
 * that starts late. The service is started from the intent that MQTTUtil.startService or the login
 * path leaves in the shadow application's queue, then driven with create and startCommand. Tests
 * publish to the device topic and check the notifications and the HNAGroupPush topics. Alarms are
 * fired by handing their saved intent to onStartCommand, and @After destroys any service still
 * held.
 */
package com.evdalix.android.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.drabera.mobile.android.frameworks.service.AbstractService;
import com.drabera.mobile.android.frameworks.service.HNAMobileUtil;
import com.evdalix.android.control.javabean.PushMessage;
import com.evdalix.android.control.xmlparser.PushMessageParserUtil;
import com.melrefen.dove.AppStandIns;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.receiver.DovePushMessageService;
import com.melrefen.dove.android.service.api.ApiManager;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class DovePushMessageServiceTest {
    /**
     * Static so that one broker serves every test in the class; it is stopped in stopBroker.
     */
    private static Broker broker;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests that destroy the service themselves set this to null, so stopService does not destroy
     * it twice.
     */
    private ServiceController<DovePushMessageService> service;

    @Rule
    public AppStandIns standIns = new AppStandIns();

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = Broker.start(1888);
    }

    @AfterClass
    public static void stopBroker() {
        broker.stop();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** What MQTTUtil.startService asks for, started the way Android starts it. */
    private void start(int port) {
        MQTTUtil.startService(app, "mdmservice.example", port, DovePushMessageService.class);
        // startService only records the intent. Robolectric does not run the service, so it is
        // built from that intent and started with startId 1.
        service = Robolectric.buildService(DovePushMessageService.class, startedPushService()).create().startCommand(0, 1);
    }

    private Intent startedPushService() {
        Intent intent;
        // Skips other started services until the push service's intent. It must only be called
        // after the push service has been started, or the queue runs out.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(DovePushMessageService.class.getName()));
        return intent;
    }

    private static void publish(int port, String topic, String xml) throws Exception {
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + port, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        // QoS 1 and not retained, so only clients subscribed at this moment get the message.
        client.publish(topic, xml.getBytes("UTF-8"), 1, false);
        client.disconnect();
    }

    private String deviceTopic() {
        // The device topic is the topic ID, an underscore, and the package name.
        return PushMessageConfiguration.getTopicID(app) + "_" + app.getPackageName();
    }

    /** The next notification posted, with the main looper run meanwhile (feedback goes through it). */
    private Notification nextNotification(int index) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // index is zero-based: the wait ends once more than index notifications are posted.
        AppStandIns.until(() -> shadowOf(manager).size() > index);
        return shadowOf(manager).getAllNotifications().get(index);
    }

    private static String feedback(BlockingQueue<String> seen) throws InterruptedException {
        // The main looper is pumped until a message is queued, because feedback is published
        // through it.
        AppStandIns.until(() -> !seen.isEmpty());
        return Broker.next(seen);
    }

    @Test
    public void pushOnTheDeviceTopicIsShownAndFedBack() throws Exception {
        BlockingQueue<String> seen = Broker.watch(1888, "HNAGroupPush/+");
        DBManager.init(app);
        ApiManager.init(app);
        DoveSP.init(app);
        LoginHandler.init(app);
        HNAMobileUtil.initialize(app);
        // The logged-in account is saved before initDoveMDM, which then starts the push service
        // whose intent is taken below.
        DoveSP.getInstance().save("key_logined_account", "u1");
        LoginHandler.getInstance().initDoveMDM();
        service = Robolectric.buildService(DovePushMessageService.class, startedPushService()).create().startCommand(0, 1);
        String topicID = PushMessageConfiguration.getTopicID(app);
        // Start announcements come on the pushmsg topic and then the mdmcmd topic, each carrying
        // the topic ID.
        assertEquals("HNAGroupPush/pushmsg PushStart:" + topicID, Broker.next(seen));
        assertEquals("HNAGroupPush/mdmcmd MdmStart:" + topicID, Broker.next(seen));

        // A pushmsg on the device topic posts a notification and publishes PushBack with its
        // MsgUUID on the pushmsg topic.
        publish(1888, deviceTopic(), "<Push><MsgType>pushmsg</MsgType><MsgUUID>u-7</MsgUUID>"
                + "<MsgContent>Gate B12</MsgContent><URI>{\"gid\":\"3\",\"id\":\"9\"}</URI></Push>");
        AppStandIns.assertOpensMessage(nextNotification(0), "Gate B12", "3", "9");
        assertEquals("HNAGroupPush/pushmsg PushBack:u-7", feedback(seen));
        LoginHandler.getInstance().stopDoveMDM();
        // stopDoveMDM stops AbstractService.
        assertEquals(AbstractService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void mdmCommandsAreNotFedBackAndNonObjectUrisOpenThePageWithoutGid() throws Exception {
        // With sound set to off, the notification keeps only the lights and vibrate defaults, and
        // its channel has no sound.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("soundOn", "off").commit();
        int port = freePort();
        Broker own = Broker.start(port);
        try {
            BlockingQueue<String> seen = Broker.watch(port, "HNAGroupPush/pushmsg");
            start(port);
            // Drops the PushStart announcement.
            Broker.next(seen);
            publish(port, deviceTopic(), "<Push><MsgType>mdmcmd</MsgType><MsgUUID>u-1</MsgUUID>"
                    + "<MsgContent>Locked</MsgContent><URI>\"text\"</URI></Push>");
            Notification notification = nextNotification(0);
            assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, notification.defaults);
            assertNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()).getSound());
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals("Locked", open.getStringExtra("notificationContent"));
            assertNull(open.getStringExtra("extend"));
            assertNull(open.getStringExtra("messageId"));
            // The next PushBack on the pushmsg topic is u-2, so u-1 published none there. An array
            // URI still gets feedback.
            publish(port, deviceTopic(), "<Push><MsgType>pushmsg</MsgType><MsgUUID>u-2</MsgUUID><URI>[1]</URI></Push>");
            assertEquals("HNAGroupPush/pushmsg PushBack:u-2", feedback(seen));
            // A push without a URI, or with one that is not JSON, opens the page without gid too.
            publish(port, deviceTopic(), "<Push><MsgType>pushmsg</MsgType><MsgUUID>u-3</MsgUUID><MsgContent>C3</MsgContent></Push>");
            publish(port, deviceTopic(), "<Push><MsgType>pushmsg</MsgType><MsgUUID>u-4</MsgUUID><URI>{gid</URI></Push>");
            // Waits for the fourth notification (index 3), the one from u-4.
            nextNotification(3);
            for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                assertNull(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("extend"));
            }
            // Destroyed inside the try, so the service disconnects before its broker stops.
            service.destroy();
            service = null;
        } finally {
            own.stop();
        }
    }

    @Test
    public void actionStopAndStartReachTheAppServiceOnTheSavedBrokerWithoutThePhonePermission() throws Exception {
        // Without the phone permission, the announcement carries
        // MQTTUtil.getCombineUniqueDeviceId.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        BlockingQueue<String> seen = Broker.watch(1888, "HNAGroupPush/pushmsg");
        start(1888);
        String started = "HNAGroupPush/pushmsg PushStart:" + MQTTUtil.getCombineUniqueDeviceId(app);
        assertEquals(started, Broker.next(seen));
        // actionStop only records an intent. It is handed to the running service, and the test
        // waits until the service stops itself.
        PushMessageService.actionStop(app, DovePushMessageService.class);
        service.get().onStartCommand(startedPushService(), 0, 2);
        AppStandIns.until(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // The new instance gets no port here, yet it announces again on port 1888, the broker
        // saved from the earlier start.
        PushMessageService.actionStart(app, DovePushMessageService.class);
        service = Robolectric.buildService(DovePushMessageService.class, startedPushService()).create().startCommand(0, 1);
        assertEquals(started, Broker.next(seen));
    }

    /** A port nothing listens on, for a broker of the test's own. */
    private static int freePort() throws Exception {
        // Port 0 lets the system choose an unused port. The socket is closed on return, so a
        // broker can bind to it.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @Test
    public void reconnectAndKeepAliveAlarmsReachTheServiceAndStopCancelsThem() throws Exception {
        int port = freePort();
        // No broker listens yet, so the connect fails and the service schedules an RTC_WAKEUP
        // reconnect alarm.
        start(port);
        ScheduledAlarm reconnect = nextAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, reconnect.type);
        // The broker starts only now, so it is the reconnect alarm that makes the connection.
        Broker second = Broker.start(port);
        try {
            BlockingQueue<String> seen = Broker.watch(port, "HNAGroupPush/#");
            deliver(reconnect);
            assertEquals("HNAGroupPush/pushmsg PushStart:" + PushMessageConfiguration.getTopicID(app), Broker.next(seen));
            // Drops the second start announcement.
            Broker.next(seen);
            ScheduledAlarm keepAlive = nextAlarm();
            // The keep-alive alarm repeats at KEEP_ALIVE_INTERVAL. Firing it publishes the device
            // ID on the keepalive topic.
            assertEquals(PushMessageConfiguration.KEEP_ALIVE_INTERVAL, keepAlive.interval);
            deliver(keepAlive);
            assertEquals("HNAGroupPush/keepalive " + PushMessageConfiguration.getDeviceID(app), Broker.next(seen));
            service.destroy();
            service = null;
            // Destroying the service cancels all its alarms.
            assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        } finally {
            second.stop();
        }
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm scheduled last, once the service's thread has set it. */
    private ScheduledAlarm nextAlarm() throws InterruptedException {
        // The service sets alarms on its own thread, so the list is polled up to 200 × 50 ms = 10
        // s for a new entry. If none comes, the current last entry is returned.
        java.util.List<ScheduledAlarm> all = shadowOf(alarms()).getScheduledAlarms();
        int before = all.size();
        for (int i = 0; i < 200 && (all = shadowOf(alarms()).getScheduledAlarms()).size() == before; i++) {
            Thread.sleep(50);
        }
        return all.get(all.size() - 1);
    }

    /** Fires the alarm the way Android does: its intent started on the service it names. */
    private void deliver(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DovePushMessageService.class.getName(), intent.getComponent().getClassName());
        // startId 2 marks this as a later start of the same service.
        service.get().onStartCommand(intent, 0, 2);
    }

    @Test
    public void pushXmlGivesItsFieldsAndBrokenXmlWhatWasRead() {
        PushMessage message = PushMessageParserUtil.parserPushMessage("<Push><MsgType>pushmsg</MsgType>"
                + "<MsgUUID>u-3</MsgUUID><MsgContent>Hi</MsgContent><Parameters>a=1</Parameters></Push>");
        assertEquals("pushmsg", message.getMsgType());
        assertEquals("u-3", message.getMsgUUID());
        assertEquals("Hi", message.getMsgContent());
        assertEquals("a=1", message.getParameters());
        // After the stray '<' the parser keeps what it had read: MsgType is set and MsgContent is
        // an empty string.
        PushMessage broken = PushMessageParserUtil.parserPushMessage("<Push><MsgType>pushmsg</MsgType><<MsgContent>Hi</MsgContent>");
        assertEquals("pushmsg", broken.getMsgType());
        assertEquals("", broken.getMsgContent());
    }
}
