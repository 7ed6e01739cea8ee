/*
 * Stand-in for the log collector that FlyLogServer posts its records to (IPushTracer's endpoint,
 * pointed here by the system property ipush.log.endpoint): an HTTP server on 127.0.0.1 that keeps
 * each posted record, tagged with the "project" of the query, and answers {"result":true,
 * "data":{"received":n}}.
 */
package standin.ipush;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adds each object of a posted JSON array to the copy-on-write records list, tagged with the query
 * text after "project=", or "" when the query is absent or starts otherwise; endpoint builds the
 * matching URL from the port actually bound.
 */
public class LogCollector implements AutoCloseable {
    public final List<JsonObject> records = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LogCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint(String project) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/?project=" + project;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String project = query != null && query.startsWith("project=") ? query.substring("project=".length()) : "";
        int received = 0;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject record = element.getAsJsonObject();
            record.addProperty("project", project);
            records.add(record);
            received++;
        }
        byte[] bytes = ("{\"result\":true,\"data\":{\"received\":" + received + "}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
