/*
 * Checks that every public IPushClient call stops at the SDK's licence check when none has been
 * granted, and leaves no callback, bound service, broadcast or stored preference behind. setBadge
 * is the one call tried outside the check, and it still broadcasts. A history request made with no
 * processor is answered with a HISTORY_MESSAGE broadcast. Events records listener callbacks as
 * strings so that tests can compare their toString; XiaomiChannelTest uses it too.
 */
package com.ixrenix.ipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixrenix.ipush.core.IPushClient;
import com.ixrenix.ipush.core.IPushEventListener;
import com.ixrenix.ipush.core.v4.HistoryMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

/** IPushClient's calls stop at the SDK's licence check, which nothing here grants. */
@RunWith(RobolectricTestRunner.class)
public class IPushClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the SDK calls back, as "failed code", "xwId id" or "manuId id". */
    public static class Events extends ArrayList<String> implements IPushEventListener {
        @Override
        public void failedHandler(int errCode, Exception ex) {
            add("failed " + errCode + " " + ex.getMessage());
        }

        @Override
        public void onReceiveXwId(String id) {
            add("xwId " + id);
        }

        @Override
        public void onRecvManuId(String manuId) {
            add("manuId " + manuId);
        }
    }

    @Test
    public void callsEndInTheLicenceRefusalWithNothingSentStoredOrCalledBack() {
        Events listener = new Events();
        // Twelve calls that cover init, alias, click, topic, history, channel queries and release.
        List<Runnable> calls = List.of(() -> IPushClient.init(app, "tcp://127.0.0.1:18883", listener),
                () -> IPushClient.bindAlias(app, "alice"), () -> IPushClient.unbindAlias(app, "alice"),
                () -> IPushClient.reportClickEvent(app, "clicked-1"), () -> IPushClient.scribeTopic(7),
                () -> IPushClient.unsubscribeTopic(7), () -> IPushClient.requestHistoryMsg(app, "news"),
                IPushClient::getEnableChannels, IPushClient::getCurrentChannel, () -> IPushClient.getChannelRegId(app),
                () -> IPushClient.getPassThroughRegId(app), () -> IPushClient.release(app));
        for (Runnable call : calls) {
            try {
                call.run();
                fail("passed the licence check");
            } catch (UndeclaredThrowableException e) {
                assertEquals("sdk auth verified failed", e.getCause().getMessage());
            }
        }
        // Runs posted main-thread work so that any callback the calls queued would be delivered
        // before the emptiness checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(app.getSharedPreferences("MSG_CACHE", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("ipush", 0).getAll().isEmpty());
        // Not behind the check: this is the first broadcast, carrying badge_count 3.
        IPushClient.setBadge(app, 3);
        assertEquals(3, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", 0));
    }

    @Test
    public void historyRequestBeforeInitIsAnsweredAsHistory() throws Exception {
        // A null processor stands for "no init yet"; the answer still comes back as a broadcast,
        // with code -1.
        new HistoryMessageHandler(null).send(app, "news");
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("HISTORY_MESSAGE -1", result.getStringExtra("command") + " " + result.getIntExtra("code", 0));
    }
}
