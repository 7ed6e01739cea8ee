/*
 * Stand-in for the IPush operation server, which cannot be had here: an MQTT v5 client on the
 * local broker. It answers the SDK's requests on "ipush/mo/operation" by their reqType on the
 * client's operation topic "ipush/mt/operation/<appId>/<deviceId or xwRegId>", with user
 * properties respId (= reqId) and respType (= reqType) and the body {"status","msg","data"}
 * (status 0 = success); it records the state reports on "ipush/mo/stateReport/<appId>" and pushes
 * messages to registered clients on "ipush/mt/msg/<appId>/<xwRegId>".
 * Run alone: java standin.ipush.IPushOperationServer tcp://127.0.0.1:18883 appId appKey XIAOMI
 */
package standin.ipush;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class IPushOperationServer implements MqttCallback, AutoCloseable {
    public static final int SUCCESS = 0;
    public static final int ERROR = -1;

    private final String appId;
    private final String appKey;
    private final List<String> channels;
    private final MqttAsyncClient client;
    private final AtomicLong lastRegId = new AtomicLong(880000000L);

    /** deviceId -> xwRegId */
    public final Map<String, String> regIds = new ConcurrentHashMap<>();
    /** xwRegIds whose own channel is registered */
    public final Set<String> registered = ConcurrentHashMap.newKeySet();
    /** xwRegId -> "channel:vendor reg id" */
    public final Map<String, String> vendorRegIds = new ConcurrentHashMap<>();
    /** alias -> xwRegId */
    public final Map<String, String> aliases = new ConcurrentHashMap<>();
    /** xwRegId -> subscribed message types */
    public final Map<String, Set<Integer>> topics = new ConcurrentHashMap<>();
    /** msgIds reported clicked, and reported arrived */
    public final List<String> clicks = new CopyOnWriteArrayList<>();
    public final List<String> stateReports = new CopyOnWriteArrayList<>();
    /** every request as "reqType:reqId" in arrival order */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** reqTypes answered with an error while their count lasts (to try the SDK's retries) */
    public final Map<String, Integer> failNext = new ConcurrentHashMap<>();
    /** reqTypes recorded but left unanswered (to try the SDK's operation timeout) */
    public final Set<String> unanswered = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonArray> history = new ConcurrentHashMap<>();

    public IPushOperationServer(String brokerUri, String appId, String appKey, String... channels) throws MqttException {
        this.appId = appId;
        this.appKey = appKey;
        this.channels = Arrays.asList(channels);
        client = new MqttAsyncClient(brokerUri, "ipush-operation-server-" + UUID.randomUUID(), new MemoryPersistence());
        client.setCallback(this);
        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setCleanStart(true);
        client.connect(options).waitForCompletion(10000L);
        client.subscribe(new String[]{"ipush/mo/operation", "ipush/mo/stateReport/" + appId}, new int[]{1, 1}).waitForCompletion(10000L);
    }

    public static void main(String[] args) throws Exception {
        new IPushOperationServer(args[0], args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        Thread.currentThread().join();
    }

    /**
     * Sends a message to the client that alias (or an xwRegId) names; a message with a msgId is
     * sent again under the same id. Returns the msgId.
     */
    public String push(String target, String bizCode, JsonObject message) throws MqttException {
        String regId = aliases.getOrDefault(target, target);
        if (!registered.contains(regId)) {
            throw new IllegalStateException("no registered client " + target);
        }
        if (!message.has("msgId")) {
            message.addProperty("msgId", UUID.randomUUID().toString().replace("-", ""));
        }
        String msgId = message.get("msgId").getAsString();
        history.computeIfAbsent(regId + "/" + bizCode, k -> new JsonArray()).add(message);
        publish("ipush/mt/msg/" + appId + "/" + regId, message.toString(), "respId", msgId);
        return msgId;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        JsonObject body = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (topic.startsWith("ipush/mo/stateReport/")) {
            stateReports.add(body.get("msgId").getAsString());
            return;
        }
        String reqId = "";
        String reqType = "";
        for (UserProperty property : message.getProperties().getUserProperties()) {
            if (property.getKey().equals("reqId")) {
                reqId = property.getValue();
            } else if (property.getKey().equals("reqType")) {
                reqType = property.getValue();
            }
        }
        requests.add(reqType + ":" + reqId);
        if (unanswered.contains(reqType)) {
            return;
        }
        String regId = text(body, "xwRegId");
        String clientTopic = "ipush/mt/operation/" + appId + "/"
                + (reqType.equals("0") || reqType.equals("1") ? text(body, "deviceId") : regId);
        JsonObject response = new JsonObject();
        try {
            response.add("data", answer(reqType, body, regId));
            response.addProperty("status", SUCCESS);
            response.addProperty("msg", "");
        } catch (Exception e) {
            response.addProperty("status", ERROR);
            response.addProperty("msg", e.getMessage());
        }
        try {
            publish(clientTopic, response.toString(), "respId", reqId, "respType", reqType);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private JsonElement answer(String reqType, JsonObject body, String regId) throws Exception {
        if (!appId.equals(text(body, "appId")) || !appKey.equals(text(body, "appKey"))) {
            throw new Exception("invalid appId or appKey");
        }
        if (failNext.merge(reqType, -1, Integer::sum) >= 0) {
            throw new Exception("refused request " + reqType);
        }
        failNext.remove(reqType);
        if (!reqType.equals("0") && !reqType.equals("1") && !regIds.containsValue(regId)) {
            throw new Exception("unknown xwRegId " + regId);
        }
        switch (reqType) {
            case "0": {
                JsonObject data = new JsonObject();
                data.add("supportChannelList", new Gson().toJsonTree(channels));
                data.addProperty("passThroughChannel", channels.isEmpty() ? "" : channels.get(0));
                return data;
            }
            case "1":
                return new Gson().toJsonTree(regIds.computeIfAbsent(text(body, "deviceId"), d -> String.valueOf(lastRegId.incrementAndGet())));
            case "2":
                if (body.get("channelType").getAsInt() == 2) {
                    registered.add(regId);
                } else {
                    vendorRegIds.put(regId, text(body, "pushChannel") + ":" + text(body, "thirdRegId"));
                }
                return null;
            case "3": {
                Set<Integer> types = topics.computeIfAbsent(regId, r -> ConcurrentHashMap.newKeySet());
                int type = body.get("msgType").getAsInt();
                if (body.get("operationType").getAsInt() == 1) {
                    types.add(type);
                } else if (!types.remove(type)) {
                    throw new Exception("topic " + type + " not subscribed");
                }
                return null;
            }
            case "4":
                if (text(body, "alias").isEmpty()) {
                    throw new Exception("empty alias");
                }
                aliases.put(text(body, "alias"), regId);
                return null;
            case "8":
                if (!aliases.remove(text(body, "alias"), regId)) {
                    throw new Exception("alias " + text(body, "alias") + " not bound");
                }
                return null;
            case "5":
                clicks.add(text(body, "msgId"));
                return null;
            case "7":
                return history.getOrDefault(regId + "/" + text(body, "bizCode"), new JsonArray());
            default:
                throw new Exception("unknown reqType " + reqType);
        }
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private void publish(String topic, String payload, String... userProperties) throws MqttException {
        MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        message.setQos(1);
        List<UserProperty> properties = new ArrayList<>();
        for (int i = 0; i < userProperties.length; i += 2) {
            properties.add(new UserProperty(userProperties[i], userProperties[i + 1]));
        }
        MqttProperties mqttProperties = new MqttProperties();
        mqttProperties.setUserProperties(properties);
        message.setProperties(mqttProperties);
        client.publish(topic, message);
    }

    @Override
    public void close() throws MqttException {
        client.disconnect().waitForCompletion(5000L);
        client.close();
    }

    @Override
    public void disconnected(MqttDisconnectResponse response) {
    }

    @Override
    public void mqttErrorOccurred(MqttException exception) {
    }

    @Override
    public void deliveryComplete(IMqttToken token) {
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
    }

    @Override
    public void authPacketArrived(int reasonCode, MqttProperties properties) {
    }
}
