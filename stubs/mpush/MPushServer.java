/*
 * Stand-in for the MPush server (a server that commands devices, not rebuilt): queues messages per
 * user and hands them to the MPush client stand-in (com.brisavan.base.MPush) over HTTP on 127.0.0.1.
 *   POST /push?userId=U   body = message bytes; answers the message id (1, 2, ...)
 *   GET  /poll?userId=U&deviceId=D   waits up to 20 s: 200 with the Message-Id header and body, or 204
 *   POST /ack?id=N        records the client's ack
 * Run: java mpush.MPushServer [port]  (9999 by default; host mpush.example).
 */
package mpush;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MPushServer {

    public static final int PORT = 9999;

    private final HttpServer http;
    private final Map<String, BlockingQueue<Object[]>> queues = new ConcurrentHashMap<>();
    private final List<Integer> acked = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    private MPushServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/push", this::push);
        http.createContext("/poll", this::poll);
        http.createContext("/ack", this::ack);
        http.start();
    }

    public static MPushServer start(int port) throws IOException {
        return new MPushServer(port);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("MPush stand-in server on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    /** Queues a message for the user; answers its id. */
    public int push(String userId, byte[] message) {
        int id = ids.incrementAndGet();
        queue(userId).add(new Object[]{id, message});
        System.out.println("MPush: queued message " + id + " for " + userId);
        return id;
    }

    public List<Integer> acked() {
        return acked;
    }

    public void stop() {
        http.stop(0);
    }

    private BlockingQueue<Object[]> queue(String userId) {
        return queues.computeIfAbsent(userId, k -> new LinkedBlockingQueue<>());
    }

    private void push(HttpExchange exchange) throws IOException {
        int id = push(query(exchange).get("userId"), exchange.getRequestBody().readAllBytes());
        answer(exchange, 200, String.valueOf(id).getBytes(StandardCharsets.UTF_8));
    }

    private void poll(HttpExchange exchange) throws IOException {
        Object[] message;
        try {
            message = queue(query(exchange).get("userId")).poll(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            message = null;
        }
        if (message == null) {
            answer(exchange, 204, null);
            return;
        }
        exchange.getResponseHeaders().set("Message-Id", String.valueOf(message[0]));
        answer(exchange, 200, (byte[]) message[1]);
    }

    private void ack(HttpExchange exchange) throws IOException {
        int id = Integer.parseInt(query(exchange).get("id"));
        acked.add(id);
        System.out.println("MPush: ack " + id);
        answer(exchange, 200, null);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
