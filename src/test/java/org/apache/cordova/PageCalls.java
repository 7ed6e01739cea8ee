package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.robolectric.Robolectric;

/**
 * Test helper: makes page calls on a Cordova activity's own PluginManager and collects the
 * plugin results that the page would receive.
 */
public class PageCalls extends CallbackContext {
    private final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

    private PageCalls(CordovaWebView view) {
        super("test", view);
    }

    public static CordovaWebView webView(CordovaActivity activity) {
        return activity.appView;
    }

    /** A bare Cordova page (config.xml's plugins, start page loaded). */
    public static CordovaActivity page() {
        CordovaActivity page = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        page.loadUrl(Config.getStartUrl());
        loaded(page);
        return page;
    }

    /**
     * The renderer's part, which Robolectric's WebView does not play: the page's URL has started
     * and finished loading. Without it Cordova's load timeout later shows an error dialog.
     */
    public static void loaded(CordovaActivity page) {
        WebView view = (WebView) page.appView.getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, page.appView.getUrl(), null);
        client.onPageFinished(view, page.appView.getUrl());
    }

    /** Runs service.action(args) the way cordova.exec reaches the plugin; answers the collector. */
    public static PageCalls exec(CordovaActivity activity, String service, String action, String args) throws Exception {
        PageCalls calls = new PageCalls(activity.appView);
        CordovaPlugin plugin = activity.appView.getPluginManager().getPlugin(service);
        if (!plugin.execute(action, new JSONArray(args), calls)) {
            calls.results.add(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
        return calls;
    }

    @Override
    public void sendPluginResult(PluginResult result) {
        results.add(result);
    }

    /** The next result, running the main looper while a plugin's thread works. */
    public PluginResult next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PluginResult r = results.poll(50, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        throw new AssertionError("no plugin result");
    }
}
