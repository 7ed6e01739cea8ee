package com.ixrenix.ipush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ixrenix.ipush.core.AuthInvocationHandler;
import com.ixrenix.ipush.core.IPushClient;
import com.ixrenix.ipush.core.IPushClientHolder;
import com.ixrenix.ipush.core.IPushEventListener;
import com.ixrenix.ipush.core.IPushMsgReceiver;
import com.ixrenix.ipush.core.data.IPushCommandMessage;
import com.ixrenix.ipush.core.data.IPushMessage;
import com.ixrenix.ipush.core.v4.OperationTimerRegistry;
import com.ixrenix.ipush.core.v4.PushRegistry;
import com.ixrenix.ipush.mq.IPushMqService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.ipush.IPushOperationServer;
import standin.ipush.LogCollector;

/**
 * Test host for the push SDK: the local mosquitto (port 18883), the operation server and log
 * collector stand-ins, the binding of IPushMqService, and the SDK's licence flag set here among
 * the tests. A JUnit rule: it releases the SDK after each test.
 */
public final class IPushRig extends ExternalResource {
    public static final String BROKER = "tcp://127.0.0.1:18883";
    public static IPushOperationServer server;
    public static LogCollector collector;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<IPushMqService> service = Robolectric.buildService(IPushMqService.class).create();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final IPushEventListener listener = new IPushEventListener() {
        @Override
        public void failedHandler(int errCode, Exception ex) {
            events.add("failed " + errCode + " " + ex.getMessage());
        }

        @Override
        public void onReceiveXwId(String id) {
            events.add("xwId " + id);
        }

        @Override
        public void onRecvManuId(String manuId) {
            events.add("manuId " + manuId);
        }
    };

    /** Pass-through messages an app's IPushMsgReceiver got, as "title|content". */
    public final List<String> passThrough = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Exception {
        if (server == null) {
            startBroker();
            server = new IPushOperationServer(BROKER, "dove", "dove-ipush-key", "XIAOMI");
            collector = new LogCollector(0);
        }
        System.setProperty("ipush.log.endpoint", collector.endpoint("ipush"));
        app.getSharedPreferences("auth_flag", 0).edit().putBoolean("auth_key", true).commit();
        // each test is a new process for the SDK: no application context, handlers or operation timers yet
        ((AuthInvocationHandler) Proxy.getInvocationHandler(IPushClientHolder.client)).target.appContext = null;
        PushRegistry.handlers.clear();
        synchronized (OperationTimerRegistry.lock) {
            OperationTimerRegistry.timers.clear();
        }
        app.registerReceiver(new IPushMsgReceiver() {
            @Override
            public void onNotifyPassThroughMessageArrived(Context context, IPushMessage message) {
                passThrough.add(message.title + "|" + message.content);
            }

            @Override
            public void onCommandResult(Context context, IPushCommandMessage cmdMessage) {
            }
        }, new IntentFilter("com.ixrenix.ipush.PASS_THROUGH_MESSAGE"));
        Intent bind = new Intent(app, IPushMqService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, IPushMqService.class), service.get().onBind(bind));
    }

    /** IPushClient.init, then waits for the xwId; returns it. */
    public String init() throws InterruptedException {
        IPushClient.init(app, BROKER, listener);
        return event("xwId ");
    }

    /** Waits for an event of the listener starting with prefix; returns the rest. */
    public String event(String prefix) throws InterruptedException {
        await(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
        return events.stream().filter(e -> e.startsWith(prefix)).map(e -> e.substring(prefix.length())).findFirst().orElse(null);
    }

    /** The broadcasts sent with this action so far. */
    public List<Intent> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    /** Command results so far as "COMMAND code extra|reason". */
    public List<String> commands() {
        return broadcasts("com.ixrenix.ipush.ACTION_COMMAND").stream().map(i -> i.getStringExtra("command") + " "
                + i.getIntExtra("code", 9) + " " + i.getStringExtra("extra") + "|" + i.getStringExtra("reason")).collect(Collectors.toList());
    }

    /** Waits for a command result that starts with prefix. */
    public String command(String prefix) throws InterruptedException {
        await(() -> commands().stream().anyMatch(c -> c.startsWith(prefix)));
        return commands().stream().filter(c -> c.startsWith(prefix)).findFirst().orElse(null);
    }

    @Override
    protected void after() {
        IPushClient.release(app);
        service.destroy();
    }

    /** Runs the main looper until the condition holds or 15 s pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static void startBroker() throws Exception {
        try (Socket probe = new Socket("127.0.0.1", 18883)) {
            return;
        } catch (Exception notListening) {
            File conf = File.createTempFile("ipush-mosquitto", ".conf");
            try (FileWriter writer = new FileWriter(conf)) {
                writer.write("listener 18883 127.0.0.1\nallow_anonymous true\n");
            }
            Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            for (int i = 0; i < 100; i++) {
                try (Socket probe = new Socket("127.0.0.1", 18883)) {
                    return;
                } catch (Exception e) {
                    Thread.sleep(50);
                }
            }
            throw new IllegalStateException("mosquitto did not start");
        }
    }
}
