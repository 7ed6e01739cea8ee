package com.evdalix.android.control.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melrefen.dove.android.receiver.DovePushMessageService;

import java.util.concurrent.BlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DovePushMessageServiceTest {
    private static Broker broker;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = Broker.start(1888);
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    @Test
    public void pushOnTheDeviceTopicIsShownAndFedBack() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        BlockingQueue<String> seen = Broker.watch(1888, "HNAGroupPush/#");
        MQTTUtil.startService(app, "mdmservice.example", 1888, DovePushMessageService.class);
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<DovePushMessageService> service = Robolectric.buildService(DovePushMessageService.class, start).create().startCommand(0, 1);
        String topicID = PushMessageConfiguration.getTopicID(app);
        System.out.println("topic " + topicID);
        assertEquals("HNAGroupPush/pushmsg PushStart:" + topicID, Broker.next(seen));
        service.destroy();
    }
}
