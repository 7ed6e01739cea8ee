package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.MdmControlServer;

/**
 * Stand-in for the dove REST server (Constants.DOMAIN/dove-rest/rest/...) on this machine. It
 * holds accounts with their access tokens, the messages sent to each account, the crash reports
 * and the MPush configuration, and answers the app's form posts from that state:
 * <ul>
 * <li>notice/query_not_receipts (accountId, pageCount, access_token): the account's messages not
 * receipted yet, at most pageCount, oldest first; a token that is not the account's answers
 * resultCode "-4" with no messages.</li>
 * <li>notice/post_receipts (accountId, access_token, messageIds "1,2,3"): marks those received.</li>
 * <li>crash/save_report: stores the posted report fields.</li>
 * <li>msgDevice/getMpushConfig: the MPush configuration it holds.</li>
 * </ul>
 * Answers are {"resultCode", "resultMsg", "result"} as the app's parsers read them.
 */
public class DoveRestServer {

	private final HttpServer server;
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, List<JsonObject>> messages = new HashMap<>();
	private final List<String> received = new ArrayList<>();
	private final List<Map<String, String>> crashReports = new ArrayList<>();
	private final JsonObject mpushConfig = new JsonObject();
	private int nextId = 1;

	public DoveRestServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/dove-rest/rest/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** An account and the access token its logins carry. */
	public synchronized DoveRestServer account(String accountId, String accessToken) {
		tokens.put(accountId, accessToken);
		return this;
	}

	/**
	 * Sends a message to the account; received now, kept aliveDays days (0: no limit) and until
	 * endTime ("" for none). Returns its id.
	 */
	public synchronized String send(String accountId, String groupId, String groupName, String title, String content,
			String url, int aliveDays, String endTime) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JsonObject msg = new JsonObject();
		msg.addProperty("id", String.valueOf(nextId++));
		msg.addProperty("groupId", groupId);
		msg.addProperty("groupName", groupName);
		msg.addProperty("title", title);
		msg.addProperty("content", content);
		msg.addProperty("url", url);
		msg.addProperty("receiveTime", now);
		msg.addProperty("aliveDays", String.valueOf(aliveDays));
		JsonObject extras = new JsonObject();
		extras.addProperty("sendTime", now);
		extras.addProperty("pubTime", now);
		extras.addProperty("endTime", endTime);
		msg.add("extras", extras);
		messages.computeIfAbsent(accountId, k -> new ArrayList<>()).add(msg);
		return msg.get("id").getAsString();
	}

	public synchronized DoveRestServer mpushConfig(String code, String type, String descCn, String descEn) {
		mpushConfig.addProperty("code", code);
		mpushConfig.addProperty("type", type);
		mpushConfig.addProperty("descCn", descCn);
		mpushConfig.addProperty("descEn", descEn);
		return this;
	}

	/** "account:messageId" of every receipt, in arrival order. */
	public synchronized List<String> receipts() {
		return new ArrayList<>(received);
	}

	public synchronized List<Map<String, String>> crashReports() {
		return new ArrayList<>(crashReports);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		MdmControlServer.readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
		String path = ex.getRequestURI().getPath().substring("/dove-rest/rest/".length());
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "1");
		answer.addProperty("resultMsg", "success");
		synchronized (this) {
			String account = form.get("accountId");
			boolean tokenOk = account != null && tokens.containsKey(account)
					&& tokens.get(account).equals(form.get("access_token"));
			if (path.equals("notice/query_not_receipts") || path.equals("notice/post_receipts")) {
				if (!tokenOk) {
					answer.addProperty("resultCode", "-4");
					answer.addProperty("resultMsg", "access token invalid");
					answer.add("result", new JsonArray());
				} else if (path.equals("notice/query_not_receipts")) {
					JsonArray page = new JsonArray();
					int max = Integer.parseInt(form.getOrDefault("pageCount", "10"));
					for (JsonObject msg : messages.getOrDefault(account, new ArrayList<>())) {
						if (page.size() < max && !received.contains(account + ":" + msg.get("id").getAsString())) {
							page.add(msg);
						}
					}
					answer.add("result", page);
				} else {
					for (String id : form.getOrDefault("messageIds", "").split(",")) {
						if (!id.isEmpty() && !received.contains(account + ":" + id)) {
							received.add(account + ":" + id);
						}
					}
					System.out.println("[dove-rest] receipts from " + account + ": " + form.get("messageIds"));
				}
			} else if (path.equals("crash/save_report")) {
				crashReports.add(form);
				System.out.println("[dove-rest] crash report: " + form);
			} else if (path.equals("msgDevice/getMpushConfig")) {
				answer.add("result", mpushConfig.size() == 0 ? JsonNull.INSTANCE : mpushConfig);
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
