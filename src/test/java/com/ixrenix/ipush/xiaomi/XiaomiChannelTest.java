package com.ixrenix.ipush.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrenix.ipush.IPushRig;
import com.ixrenix.ipush.core.IPushProcessor;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.MiPushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** IPS4: the Xiaomi channel through the SDK's registration and the vendor service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiChannelTest {
    @Rule
    public final IPushRig rig = new IPushRig();

    @Test
    public void miChannelRegistersReportsClicksAndPassesThrough() throws Exception {
        String xwId = rig.init();
        String miId = rig.event("manuId ");
        assertEquals(MiPushClient.getRegId(rig.app), miId);
        assertTrue(IPushRig.await(() -> ("XIAOMI:" + miId).equals(IPushRig.server.vendorRegIds.get(xwId))));
        MiPushService.notificationClicked(rig.app, new MiPushMessage("Dove", "tap me", true, Collections.singletonMap("msgid", "mi-click")));
        assertTrue(IPushRig.await(() -> IPushRig.server.clicks.contains("mi-click")));
        MiPushService.passThrough(rig.app, new MiPushMessage("Dove", "mi data", false, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Dove|mi data]", rig.passThrough.toString());
    }

    @Test
    public void registrarReusesTheIdWithinAMinuteAndReportsRefusals() throws Exception {
        IPushProcessor processor = new IPushProcessor();
        processor.setXwId("880000042");
        processor.setListener(rig.listener);
        IPushMiRegistrar registrar = new IPushMiRegistrar();
        registrar.register(rig.app, processor);
        String miId = rig.event("manuId ");
        assertEquals(miId, registrar.getRegId());
        processor.setRegId(null);
        registrar.register(rig.app, processor);
        assertEquals("[manuId " + miId + ", manuId " + miId + "]", rig.events.toString());
        assertEquals(1, rig.broadcasts(MiPushService.ACTION_RECEIVE_MESSAGE).size());
        rig.app.getSharedPreferences(IPushMiRegistrar.MI_REG_CONFIG, 0).edit()
                .putString(IPushMiRegistrar.MI_REG_TIME, String.valueOf(System.currentTimeMillis() - 61000)).commit();
        MiPushClient.registerPush(rig.app, "dove-mi-id", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-400 70000001 invalid app id or app key", rig.event("failed "));
    }
}
