package com.selnotro.chameleon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, query and body, so the test sees what the client sent.
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|" + body)
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            // A length of -1 sends no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.createContext("/files/www.zip", ex -> {
            byte[] out = GZipUtil.gzip("page".getBytes(StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/files/cut.zip", ex -> {
            // A length of 0 means chunked; after 64 KB the handler throws, so the connection drops
            // before the final chunk.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[64 * 1024]);
            throw new IOException("connection lost");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsTheFormAndGetAppendsToTheQuery() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x y");
        // The LinkedHashMap keeps a before b, so the encoded order is fixed; POST sends the form
        // as the body with no query, and the space becomes +.
        assertEquals("POST|null|a=1&b=x+y", HttpUtil.doPost(params, base + "/echo"));
        // GET appends the form after the existing t=1 query, joined with &.
        assertEquals("GET|t=1&a=1&b=x+y|", HttpUtil.doGet(params, base + "/echo?t=1"));
    }

    @Test
    public void non200Throws() throws Exception {
        try {
            // null params are accepted for a GET.
            HttpUtil.doGet(null, base + "/missing");
            fail();
        } catch (RuntimeException e) {
            // The thrown message carries the status code.
            assertTrue(e.getMessage().contains("404"));
        }
    }

    @Test
    public void downloadStoresTheFileUnderItsNameAndUnzipReadsIt() throws Exception {
        File file = HttpUtil.downloadFile(tmp.getRoot() + "/dl", base + "/files/www.zip");
        // The file goes into the given directory, which did not exist beforehand, under the last
        // segment of the URL.
        assertEquals(new File(tmp.getRoot(), "dl/www.zip"), file);
        assertArrayEquals("page".getBytes(StandardCharsets.UTF_8), GZipUtil.unzip(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void cutDownloadGivesNoFileAndCutZipThrows() throws Exception {
        // A transfer that breaks off makes downloadFile return null.
        assertNull(HttpUtil.downloadFile(tmp.getRoot() + "/dl", base + "/files/cut.zip"));
        byte[] content = new byte[16 * 1024];
        // Seeded random bytes barely compress, so cutting the gzip output in half leaves the
        // stream truncated mid-data, and unzip must throw IOException.
        new Random(1).nextBytes(content);
        byte[] zip = GZipUtil.gzip(content);
        assertThrows(IOException.class, () -> GZipUtil.unzip(Arrays.copyOf(zip, zip.length / 2)));
    }
}
