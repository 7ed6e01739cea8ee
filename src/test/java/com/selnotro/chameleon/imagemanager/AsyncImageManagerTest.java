/*
 * Exercises the shared AsyncImageManager: its memory cache keyed by URL, and decoding a bitmap
 * fetched over HTTP. The manager is a singleton used by every test, so tearDown calls onDestory
 * after each one. The tests use small 4 by 3 bitmaps from bitmap().
 */
package com.selnotro.chameleon.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageManagerTest {
    private final AsyncImageManager manager = AsyncImageManager.getInstance();

    @After
    public void tearDown() {
        AsyncImageManager.onDestory();
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void memoryCacheSetGetRecycle() {
        Bitmap image = bitmap();
        manager.setImageCache(image, "http://img.example/a.png");
        assertSame(image, manager.loadImgFromMemery("http://img.example/a.png"));
        // recycleImage both recycles the bitmap and drops its entry, so the next lookup gives
        // null.
        manager.recycleImage("http://img.example/a.png");
        assertTrue(image.isRecycled());
        assertNull(manager.loadImgFromMemery("http://img.example/a.png"));
    }

    @Test
    public void liveEntryIsKeptAndEqualHashesShareASlot() {
        Bitmap first = bitmap();
        manager.setImageCache(first, "Aa");
        // A second set under a key whose bitmap is still live leaves the first bitmap in place.
        manager.setImageCache(bitmap(), "Aa");
        assertSame(first, manager.loadImgFromMemery("Aa"));
        // "Aa" and "BB" have the same hashCode.
        assertSame(first, manager.loadImgFromMemery("BB"));
        // clear empties the cache, so even the live entry is gone.
        manager.clear();
        assertNull(manager.loadImgFromMemery("Aa"));
    }

    @Test
    public void networkLoadDecodesTheImageOrGivesNull() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The response body is a PNG of a 4 by 3 bitmap, so the decoded size can be checked.
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The JVM turns image/* content into AWT images; an Android device hands the stream.
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // loadImgFromNetwork decodes the body into a Bitmap of the encoded size.
            Bitmap loaded = manager.loadImgFromNetwork(base + "/a.png");
            assertEquals(4, loaded.getWidth());
            assertEquals(3, loaded.getHeight());
            // A path with no handler gets a 404 from the server, and the manager returns null
            // instead of throwing.
            assertNull(manager.loadImgFromNetwork(base + "/missing.png"));
        } finally {
            server.stop(0);
        }
    }
}
