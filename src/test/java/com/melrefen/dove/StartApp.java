/*
 * Runs the app interactively. With arguments, main relaunches itself in a child JVM that has those
 * JVM options and this class path. Without arguments, it starts the local servers and runs the
 * start test through JUnitCore. start opens the launcher activity and then handles one
 * standard-input line at a time. settle drives the main looper, opens activities and starts
 * services the app asked for, destroys finishing activities, emulates page loads and prints
 * changes through show. activities and services keep start order, and the last activity entry
 * counts as the top. shown holds the last printed value per key and the loaded page URL. bridge
 * and secret come from the last page load, and exec and poll need them.
 */
package com.melrefen.dove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evdalix.android.control.service.Broker;
import com.melrefen.dove.android.service.db.DBManager;
import com.selnotro.chameleon.update.HotFixActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import mpush.MPushServer;
import server.MdmControlServer;
import standin.DoveRestServer;
import standin.UpdateServer;

/**
 * The start command's harness (README): the host's part only. main brings up the stand-ins on
 * this machine, then runs the app under Robolectric: the launcher activity opens as a user opening
 * the app; started activities and services run through their lifecycle, pages finish loading and
 * talk to the app through Cordova's bridge as cordova.js does; tasks are let finish and what the
 * app shows is printed (activity, URL loaded, dialogs, toasts, notifications, session and stored
 * message rows, what the page receives). Then each line of standard input is a page call
 * "service action [JSON arguments]", made as the page's cordova.exec makes it, or a user's act:
 * "tap <button text>" on the dialog shown, "tap-notification <n>" on the n-th notification posted,
 * "task-removed" (the app swiped from Recents). A crash
 * ends the run once its report has been handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Run by exec:java with the JVM options (settings) as arguments, it starts the app's own JVM
     * with them, on the test class path and on this standard input; that JVM runs with none.
     */
    public static void main(String[] args) throws Exception {
        // Launcher mode: the arguments become JVM options of a child java that runs this class
        // with no arguments; this requires the context class loader to be a URLClassLoader.
        if (args.length > 0) {
            List<String> command = new ArrayList<>();
            command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
            command.addAll(Arrays.asList(args));
            StringBuilder classPath = new StringBuilder();
            for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
                // Each entry is prefixed with the separator, and substring(1) drops the first one:
                // URLs a and b give ":a:b", which becomes "a:b" on Unix.
                classPath.append(File.pathSeparator).append(Paths.get(url.toURI()));
            }
            command.addAll(Arrays.asList("-cp", classPath.substring(1), StartApp.class.getName()));
            // inheritIO gives the child this process's standard input and output; the parent exits
            // with the child's status and never reaches the code below.
            System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
        }
        // Installed in the child before any app thread can crash.
        PlatformExceptionHandler.install();
        // The stand-ins, on the ports the settings (pom.xml stand-in.settings) name.
        DoveRestServer rest = new DoveRestServer(port("dove.domain")).account("u1001", "tok-1001")
                .mpushConfig("http://mpush.example:" + MPushServer.PORT, "mpush", "MPush推送", "MPush");
        // Queues two messages for account u1001 on the REST server.
        rest.send("u1001", "1", "系统公告", "系统升级", "今晚22点系统升级", "file:///android_asset/www/index.html#com.melrefen.message/detail?id=1", 0, "");
        rest.send("u1001", "2", "航班保障", "CA1234保障", "CA1234 08:30 起飞", "file:///android_asset/www/index.html#com.melrefen.message/detail?id=2", 7, "");
        new MdmControlServer(new File("src/main/assets/AppKey.xml")).start();
        new UpdateServer(port("chameleon.server"))
                .hotFix(2, "1.0.1", false, new File("src/main/assets/www"))
                .release(2, "1.0.1", "消息分组与搜索", new File("target/resources.ap_"))
                .module("com.melrefen.message", "消息中心", "1.0.0", 1, "2", "H", new File("src/main/assets/www"));
        // The MDM push broker (LoginHandler.initDoveMDM's port) and the MPush server.
        Runtime.getRuntime().addShutdownHook(new Thread(Broker.start(1888)::stop));
        // The MPush server on its fixed port.
        MPushServer.start(MPushServer.PORT);
        // Runs start under its runner, which loads the classes again in its own sandbox; failures
        // are printed and set the exit code.
        org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * getPort returns -1 when the setting's URL names no port.
     */
    private static int port(String setting) {
        return URI.create(System.getProperty(setting)).getPort();
    }

    /**
     * Keyed by class, so each activity class has one controller; the insertion order makes the
     * last value the top activity.
     */
    private final Map<Class<?>, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    /**
     * Each service class is created once and then only receives further start commands.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * The last printed value for each key, plus the URL under "page loaded".
     */
    private final Map<String, String> shown = new LinkedHashMap<>();
    /**
     * Null until a page opens the bridge, and set back to null when a page has none; exec and poll
     * need it.
     */
    private CordovaBridge bridge;
    /**
     * The bridge secret returned by gap_init, which must accompany every exec and poll prompt.
     */
    private int secret;
    /**
     * Counter that makes each callback id unique.
     */
    private int callbacks;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device's shared storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Opens the launcher activity as a user would, then prints the first state and lets the
        // app settle.
        open(new Intent(Intent.ACTION_MAIN).setClass(app, HotFixActivity.class));
        show();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads commands until end of input; each is echoed with "> ".
        for (String line; (line = in.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("tap ")) {
                tap(line.substring(4));
            } else if (line.startsWith("tap-notification ")) {
                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                // One-based index into every notification posted; "tap-notification " is 17
                // characters long.
                Notification n = shadowOf(nm).getAllNotifications().get(Integer.parseInt(line.substring(17)) - 1);
                // Goes through open, so a running singleTask activity gets the intent instead of a
                // new instance.
                open(shadowOf(n.contentIntent).getSavedIntent());
            } else if (line.equals("task-removed")) {
                for (ServiceController<? extends Service> s : services.values()) {
                    // Every service started so far is told the task was removed.
                    s.get().onTaskRemoved(new Intent());
                }
            } else {
                // At most three parts, so JSON arguments keep their spaces: "Foo bar [1, 2]" gives
                // Foo, bar and "[1, 2]"; missing parts become "" and "[]".
                String[] call = line.split("\\s+", 3);
                exec(call[0], call.length > 1 ? call[1] : "", call.length > 2 ? call[2] : "[]");
            }
            // Lets the command's effects play out before checking for a crash.
            settle();
            // The handler that main installed sets the crash in main's copy of the class, not in
            // the one Robolectric loaded for this run.
            if (ClassLoader.getSystemClassLoader().loadClass(PlatformExceptionHandler.class.getName()).getField("crash").get(null) != null) {
                // The run ends after a crash because a crash ends the app's process.
                System.out.println("the app's process has ended");
                return;
            }
        }
    }

    /** Opens an activity of the app, or hands the intent to the running one (singleTask). */
    private void open(Intent intent) throws Exception {
        // The intent must be explicit; otherwise getComponent is null.
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> running = activities.get(cls);
        Activity top = top();
        // A running activity whose launch mode is not standard takes the intent itself, and
        // nothing is paused or reordered.
        if (running != null && running.get().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                != ActivityInfo.LAUNCH_MULTIPLE) {
            running.newIntent(intent);
            return;
        }
        if (top != null) {
            // Pauses the current top so that only the new activity is resumed.
            activities.get(top.getClass()).pause();
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        // setup creates, starts and resumes the new activity.
        activities.put(cls, c.setup());
    }

    private Activity top() {
        Activity top = null;
        for (ActivityController<? extends Activity> c : activities.values()) {
            // Ends with the last controller in map order, or null when none is open.
            top = c.get();
        }
        return top;
    }

    /** Runs the app until its tasks are done and nothing new happens for a second. */
    private void settle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // quiet counts rounds in a row with nothing new; 20 such rounds of 50 ms looper time make
        // the quiet second, and 600 rounds cap a call at 30 s of looper time.
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real time, so background threads and servers can make progress.
            Thread.sleep(50);
            boolean busy = !AppStandIns.tasksDone();
            // One started activity per round: the app's own activities are opened, and other
            // intents are only printed.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                busy = true;
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(started);
                } else {
                    System.out.println("intent: " + started.getAction() + " " + started.getData() + " " + started.getType());
                }
            }
            // One started service per round, taken from the queue.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                busy = true;
                startService(service);
            }
            // Iterates over a copy because finishing activities are removed inside the loop; after
            // each removal the new top is resumed.
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities.values())) {
                if (c.get().isFinishing()) {
                    busy = true;
                    activities.values().remove(c);
                    c.pause().stop().destroy();
                    Activity top = top();
                    if (top != null) {
                        activities.get(top.getClass()).resume();
                    }
                }
            }
            // Both run every round, even when busy is already true.
            busy |= loadPage();
            busy |= show();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private void startService(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> running = services.get(cls);
        // startId passed below is the number of distinct service classes, not the number of
        // starts.
        if (running == null) {
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> c = Robolectric.buildService((Class<? extends Service>) cls, intent);
            services.put(cls, running = c.create());
        }
        running.withIntent(intent).startCommand(0, services.size());
    }

    /** The page finishes loading what the web view was given; its cordova.js opens the bridge (polling). */
    private boolean loadPage() throws Exception {
        // Only Cordova activities have a page to load.
        if (!(top() instanceof CordovaActivity)) {
            return false;
        }
        CordovaWebView cordovaView = (CordovaWebView) field(CordovaActivity.class, top(), "appView");
        WebView view = (WebView) cordovaView.getView();
        String url = shadowOf(view).getLastLoadedUrl();
        // Skips JavaScript the bridge injects and a page that is already loaded, so each URL is
        // handled once.
        if (url == null || url.startsWith("javascript:") || url.equals(shown.get("page loaded"))) {
            return false;
        }
        shown.put("page loaded", url);
        System.out.println("url: " + url);
        // Emulates the page load through the WebViewClient callbacks that a real web view would
        // call.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        bridge = (CordovaBridge) field(SystemWebViewEngine.class, cordovaView.getEngine(), "bridge");
        // The prompt cordova.js sends to open the bridge; the answer is the secret as text, or
        // empty when no bridge is available.
        String init = bridge.promptOnJsPrompt(url, "", "gap_init:0");
        if (init.isEmpty()) {
            System.out.println("page: no bridge for " + url);
            bridge = null;
        } else {
            secret = Integer.parseInt(init);
        }
        return true;
    }

    /** A page call as cordova.exec makes it; prints what the page receives for it. */
    private void exec(String service, String action, String args) throws Exception {
        if (bridge == null) {
            System.out.println("page: no cordova.exec here");
            return;
        }
        // For example "Device3" for the third call.
        String callbackId = service + (++callbacks);
        // The same [secret, service, action, callbackId] prompt that cordova.exec builds; the JSON
        // arguments go as the prompt's message.
        String gap = new JSONArray().put(secret).put(service).put(action).put(callbackId).toString();
        String received = bridge.promptOnJsPrompt(shown.get("page loaded"), args, "gap:" + gap);
        // Polls for up to 60 rounds until a message carrying the callback id, framed by spaces,
        // has arrived.
        for (int i = 0; i < 60 && !received.contains(" " + callbackId + " "); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            received += poll();
        }
        print(received);
        if (!received.contains(" " + callbackId + " ")) {
            System.out.println("page <- (no result for " + callbackId + ")");
        }
    }

    private String poll() {
        // gap_poll returns the queued messages for the page; null becomes "".
        String r = bridge == null ? "" : bridge.promptOnJsPrompt(shown.get("page loaded"), "", "gap_poll:" + secret);
        return r == null ? "" : r;
    }

    /** Prints the bridge's packed messages ("length message" each): plugin results and JS. */
    private static void print(String packed) {
        // Each message is "length space text": "3 abc2 de" prints "abc" and then "de"; the loop
        // also stops at "*".
        while (!packed.isEmpty() && !packed.equals("*")) {
            int space = packed.indexOf(' ');
            int len = Integer.parseInt(packed.substring(0, space));
            System.out.println("page <- " + packed.substring(space + 1, space + 1 + len));
            packed = packed.substring(space + 1 + len);
        }
    }

    /** Prints what changed on the screen and in the app's store; true when something did. */
    private boolean show() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> now = new LinkedHashMap<>();
        Activity top = top();
        // The current state of each shown key is compared below with what was last printed.
        now.put("activity", top == null ? "none" : top.getClass().getName());
        if (top != null && !(top instanceof CordovaActivity)) {
            // Texts of visible views, for screens that are not web pages.
            now.put("screen", texts(top.getWindow().getDecorView(), new StringBuilder()).toString());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // An AlertDialog shows as "title | message", and any other dialog by its class name; a
            // ProgressDialog adds its percent.
            String text = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + " | "
                    + shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName();
            if (dialog instanceof ProgressDialog) {
                text += " | " + ((ProgressDialog) dialog).getProgress() + "%";
            }
            now.put("dialog", text);
        }
        if (ShadowToast.getLatestToast() != null) {
            // The count is included so that a repeated toast text still counts as new.
            now.put("toast", ShadowToast.shownToastCount() + ": " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Keyed by post time; two notifications with the same when share one entry.
            now.put("notification " + n.when, n.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getString(Notification.EXTRA_TEXT));
        }
        now.put("session", app.getSharedPreferences("dove-data.sp", Context.MODE_PRIVATE).getAll().toString());
        now.put("installed builds", app.getSharedPreferences("cube_modules", Context.MODE_PRIVATE).getAll().toString());
        // The message table is read only when a DBManager instance exists.
        SQLiteDatabase db = DBManager.getInstance() == null ? null : DBManager.getInstance().getReadableDB();
        if (db != null) {
            StringBuilder rows = new StringBuilder();
            try (Cursor c = db.rawQuery("SELECT messageId, groupId, title, isRead FROM message ORDER BY receiveTime", null)) {
                while (c.moveToNext()) {
                    // Each row prints as "[id group title read]" or "... unread]", in receive
                    // order.
                    rows.append(" [").append(c.getString(0)).append(' ').append(c.getString(1)).append(' ')
                            .append(c.getString(2)).append(c.getInt(3) == 1 ? " read]" : " unread]");
                }
            }
            now.put("stored rows", rows.toString());
        }
        boolean changed = false;
        // Only changed keys are printed and stored; a key that is missing now, such as a closed
        // dialog, is not reported.
        for (Map.Entry<String, String> e : now.entrySet()) {
            if (!e.getValue().equals(shown.get(e.getKey()))) {
                shown.put(e.getKey(), e.getValue());
                System.out.println(e.getKey() + ": " + e.getValue());
                changed = true;
            }
        }
        // Page messages waiting on the bridge also count as a change.
        String js = poll();
        print(js);
        return changed || !js.isEmpty();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Depth-first; Buttons are TextViews too, so their labels appear.
        if (view instanceof TextView && view.isShown()) {
            out.append(' ').append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The user taps the button with this text on the dialog shown. */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            // The first button whose text matches exactly is clicked, checking positive, then
            // negative, then neutral.
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && text.equals(button.getText().toString())) {
                    button.performClick();
                    return;
                }
            }
        }
        // Printed when no AlertDialog is showing or no button matches.
        System.out.println("no button " + text);
    }

    private static Object field(Class<?> cls, Object target, String name) throws Exception {
        // Looks only at fields declared on cls itself, so callers pass the declaring class.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
