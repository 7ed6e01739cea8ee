/*
 * Drives the MiPush channel through the SDK's registration broadcast "com.ixrenix.ipush.manu",
 * which names a channel in its "channel" extra. IPushManuHandler's singleton takes an
 * IPushProcessor whose listener is an Events list. The vendor id is reported as "manuId" only once
 * the processor has its own xwId. A registration within a minute of the last reuses the stored id
 * without registering again, and a refused registration is reported as "failed". The last test
 * checks that pass-through messages reach an IPushMsgReceiver, while a notification click stores
 * nothing in MSG_CACHE.
 */
package com.ixrenix.ipush.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ixrenix.ipush.IPushClientTest.Events;
import com.ixrenix.ipush.core.IPushManuHandler;
import com.ixrenix.ipush.core.IPushMsgReceiver;
import com.ixrenix.ipush.core.IPushProcessor;
import com.ixrenix.ipush.core.data.IPushCommandMessage;
import com.ixrenix.ipush.core.data.IPushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.MiPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Xiaomi channel on the SDK's registration broadcast and the vendor service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The SDK's broadcast that asks a vendor channel to register. */
    private void registrationBroadcast(String channel) {
        app.sendBroadcast(new Intent("com.ixrenix.ipush.manu").setPackage(app.getPackageName()).putExtra("channel", channel));
        // Runs the main looper so the receiver has handled the broadcast before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrarRegistersOnItsBroadcastReusesTheIdWithinAMinuteAndReportsRefusals() {
        Events events = new Events();
        IPushProcessor processor = new IPushProcessor();
        processor.setXwId("880000042");
        processor.setListener(events);
        // The processor goes straight into the singleton's field, which every channel handler
        // reads.
        IPushManuHandler.getInstance().processor = processor;
        // A different channel name must leave the MiPush registrar idle.
        registrationBroadcast("HUAWEI");
        assertTrue(events.isEmpty());
        registrationBroadcast("XIAOMI");
        String miId = MiPushClient.getRegId(app);
        assertEquals("[manuId " + miId + "]", events.toString());
        assertTrue(IPushManuHandler.getInstance().manuChannel instanceof IPushMiRegistrar);
        // Clearing the processor's regId does not prevent a second report of the same vendor id.
        processor.setRegId(null);
        registrationBroadcast("XIAOMI");
        assertEquals("[manuId " + miId + ", manuId " + miId + "]", events.toString());
        // Only one MiPush receive broadcast was sent, so the second request reused the stored
        // registration.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> MiPushService.ACTION_RECEIVE_MESSAGE.equals(i.getAction())).count());
        // Backdates the stored registration time by 61 seconds, beyond the one-minute reuse
        // window.
        app.getSharedPreferences(IPushMiRegistrar.MI_REG_CONFIG, 0).edit()
                .putString(IPushMiRegistrar.MI_REG_TIME, String.valueOf(System.currentTimeMillis() - 61000)).commit();
        MiPushClient.registerPush(app, "dove-mi-id", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal becomes the third event, as "failed" followed by the code and message.
        assertEquals("failed -400 70000001 invalid app id or app key", events.get(2));
    }

    @Test
    public void vendorIdConfirmedBeforeTheOwnIdIsReportedOnceTheOwnIdIsSet() {
        Events events = new Events();
        IPushProcessor processor = new IPushProcessor();
        processor.setListener(events);
        IPushManuHandler.getInstance().processor = processor;
        registrationBroadcast("XIAOMI");
        // With no xwId set yet, the vendor id is held back.
        assertTrue(events.isEmpty());
        processor.setXwId("880000042");
        registrationBroadcast("XIAOMI");
        assertEquals("[manuId " + MiPushClient.getRegId(app) + "]", events.toString());
    }

    @Test
    public void passThroughIsHandedOnAndAClickStopsAtTheLicenceCheck() {
        List<String> passThrough = new ArrayList<>();
        // Listens on the pass-through action and records each message as "title|content".
        app.registerReceiver(new IPushMsgReceiver() {
            @Override
            public void onNotifyPassThroughMessageArrived(Context context, IPushMessage message) {
                passThrough.add(message.title + "|" + message.content);
            }

            @Override
            public void onCommandResult(Context context, IPushCommandMessage cmdMessage) {
            }
        }, new IntentFilter("com.ixrenix.ipush.PASS_THROUGH_MESSAGE"));
        // Not clickable: delivered as pass-through.
        MiPushService.passThrough(app, new MiPushMessage("Dove", "mi data", false, null));
        // Clickable with a msgid; handling stops at the licence check.
        MiPushService.notificationClicked(app, new MiPushMessage("Dove", "tap me", true, Collections.singletonMap("msgid", "mi-click")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Dove|mi data]", passThrough.toString());
        // The stopped click leaves the message cache empty.
        assertTrue(app.getSharedPreferences("MSG_CACHE", 0).getAll().isEmpty());
    }
}
