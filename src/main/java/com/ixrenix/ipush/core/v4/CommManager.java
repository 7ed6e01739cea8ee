/*
 * Runs the MQTT request/response channel. connect derives a SHA-1 password and configures
 * MqConnector, publish sends each request with a reqId and arms a 5 s timeout, and the inner
 * CommCallback filters incoming results before passing them to the caller's callback. Operations
 * whose tag is in operationIds run one at a time through currentOperation, while tags in
 * pendingOperationIds may overlap and are tracked in pendingMessages, both guarded by lock. A
 * matching reply cancels its timer, a timer that fires first is reported as a timeout error, and
 * markReceived drops any response id already seen within the last 60 s.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixrenix.ipush.core.MqCallbackAdapter;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.CodeNeg200Exception;
import com.ixrenix.ipush.core.exp.CodeNeg300Exception;
import com.ixrenix.ipush.core.exp.CodedException;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.ixrenix.ipush.core.thread.BackgroundTask;
import com.ixrenix.ipush.core.utils.StringUtil;
import com.google.gson.Gson;
import com.ixrenix.ipush.mq.IPushMqService;
import com.ixrenix.ipush.mq.MqConnector;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

public class CommManager {
    /**
     * Created in connect and used by reportError, so connect must run before any publish timeout
     * fires.
     */
    public CommCallback commCallback;
    public final OperationTimerRegistry timerController = new OperationTimerRegistry();
    /**
     * Response ids of overlapping operations still awaiting a reply; filled by onReqComplete and
     * emptied by a matching response or a timeout.
     */
    public ArrayList<String> pendingMessages =  new ArrayList<>();
    public final Object lock = new Object();//操作计时互斥锁
    /**
     * Tags of operations that must run one at a time; a response is only processed when its tag is
     * listed here or in pendingOperationIds.
     */
    public final List<String> operationIds = new ArrayList<>();
    public final List<String> pendingOperationIds =  new ArrayList<>();
    /**
     * respId of the single serial operation in flight, or "" when none; set in onReqComplete and
     * cleared on its response or its timeout.
     */
    public String currentOperation;
    public final IdChecker idChecker;

    // 消息去重相关常量
    private static final long DEDUPLICATION_WINDOW_MS = 60 * 1000; // 60秒重复检测窗口
    public final ReentrantLock dedupLock = new ReentrantLock();
    /**
     * Maps each recently seen response id to the time it was recorded; each entry is removed 60 s
     * later through mainHandler.
     */
    public final ConcurrentHashMap<String, Long> receivedIds = new ConcurrentHashMap<>();

    public final MqConnector mqConnector = new MqConnector();

    public final Handler mainHandler;

    public CommManager(IdChecker checker){

        idChecker = checker;
        // Bound to the main looper, so the delayed removals posted by markReceived run on the main
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());

        currentOperation = "";
        clearReceivedIds();
        operationIds.clear();
        pendingOperationIds.clear();
    }

    private void removeReceivedId(String id){
        receivedIds.remove(id);
        IPushTracer.sd("IPushComm",IPush4LogHandler.makeServiceLog("ClientCommMgr", IPush4LogAction.COMMON,"移除id: "+id));
    }

    public void connect(Context context,MqCallbackAdapter.ResultCallback callback) throws Exception {
        String appSecret = "";
        String strTime = String.valueOf(System.currentTimeMillis());

        // Without this manifest entry the secret stays empty and the password is hashed from appId
        // and timestamp alone.
        if(StringUtil.INSTANCE.getMetaData(context,"com.ixrenix.ipush.app_secret") != null){
            appSecret = StringUtil.INSTANCE.getMetaData(context,"com.ixrenix.ipush.app_secret");
        }

        String origin = PushRegistry.appId+strTime+appSecret;

            // The password is the SHA-1 of appId, the millisecond timestamp and the secret, taken
            // as ISO-8859-1 bytes.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] input = origin.getBytes("iso-8859-1");
            md.update(input, 0, input.length);
            byte[] digest = md.digest();
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, high nibble first: 0x3F gives "3f" and
            // 0xA0 gives "a0", so the 20-byte digest becomes 40 characters.
            for (byte b : digest) {
                int bit = (b >>> 4) & 0x0f;
                for (int i = 0; i < 2; i++) {
                    if (0 <= bit && bit <= 9) {
                        hex.append((char) ('0' + bit));
                    } else {
                        hex.append((char) ('a' + (bit - 10)));
                    }
                    bit = b & 0x0f;
                }
            }
            String password = hex.toString();

            // Read from the "ipush" preferences; when base_url was never stored the server URI is
            // an empty string.
            String clientUri = context.getSharedPreferences("ipush", 0).getString("base_url", "");
            IPushTracer.sd("IPushComm",IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG,"client uri is "+ clientUri));
            HashMap<String,String> params = new HashMap<>();
            params.put("name",PushRegistry.appId);
            params.put("timestamp",strTime);
            params.put("id",PushRegistry.token);

            IPushTracer.sd("IPushComm",IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG,new Gson().toJson(params)));

            ArrayList<UserProperty> properties = new ArrayList<>();
            // The same strTime goes into the hashed password and into this connect property, so
            // both carry one timestamp.
            properties.add(new UserProperty("timestamp", strTime));
            commCallback = new CommCallback(callback);
            MqCallbackAdapter adapter = new MqCallbackAdapter(commCallback);

            MqttConnectionOptions options = new MqttConnectionOptions();
            mqConnector.connectOptions = options;
            options.setUserName(PushRegistry.appId);
            options.setPassword(password.getBytes(StandardCharsets.UTF_8));
            options.setCleanStart(true);
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(60);
            options.setUserProperties(properties);
            mqConnector.callback = adapter;
            mqConnector.clientId = PushRegistry.token;
            mqConnector.serverUri = clientUri;
            // bind the MQ service only once
            if(mqConnector.mqService == null){
                Intent intent = new Intent(context.getApplicationContext(), IPushMqService.class);
                // bindService only reports whether binding started; the result is kept in
                // mqConnector.bound, and the service object arrives later through
                // serviceConnection.
                mqConnector.bound = context.getApplicationContext().bindService(intent, mqConnector.serviceConnection, Context.BIND_AUTO_CREATE);
            }
    }

    /**
     * Throws while no service is bound; if the service has no connection, the NullPointerException
     * from requireNonNull is logged and null is returned, so callers must accept a null token.
     */
    public IMqttToken subscribe(String topic) throws Exception {
        IPushMqService mqService = mqConnector.mqService;
        if(mqService == null){
            throw new Exception("mqservice has not been init");
        }
        try {
            return Objects.requireNonNull(mqService.getConnection()).subscribe(topic);
        } catch (NullPointerException npe) {
            IPushTracer.se("IPushMqService", IPush4LogHandler.makeServiceLog("IPushMqService", IPush4LogAction.COMMON, "ipush service var npe,recreated:subscribe"));
            return null;
        }
    }

    /**
     * Returns null once the message is handed to MqConnector and a timeout is armed, otherwise an
     * error text; a given mid becomes the reqId so the caller can match the reply, else a random
     * UUID is used.
     */
    public String publish (Context context, String tag, String data, String mid){
        String commandId;

        MqttMessage message = new MqttMessage();
        message.setQos(1);
        MqttProperties mqttProperties = new MqttProperties();
        ArrayList<UserProperty> properties = new ArrayList<>();
        if(mid == null){
            commandId = UUID.randomUUID().toString();
        } else {
            commandId = mid;
        }

        properties.add(new UserProperty("reqId",commandId));
        properties.add(new UserProperty("reqType",tag));
        mqttProperties.setUserProperties(properties);
        message.setProperties(mqttProperties);
        message.setPayload(data.getBytes(StandardCharsets.UTF_8));
        IPushTracer.sd("IPushComm",IPush4LogHandler.makeServiceLog("ClientCommMgr", IPush4LogAction.PUB_COMM,"发布消息:  reqType: " + tag + " reqId: "+commandId));
        if(mqConnector == null){
            return "请先初始化sdk";
        }

        // Every request goes to the single topic ipush/mo/operation; the reqType property tells
        // the kinds apart.
        mqConnector.publish("ipush/mo/operation",message);

        // start a 5s timeout timer for this operation
        IPushTracer.sd("IPushMqCommTimer",IPush4LogHandler.makeBizLog("MqCommTimerCtrl", IPush4LogAction.PUB_COMM,"init operation: " + commandId + " timer"));
        synchronized (OperationTimerRegistry.lock) {
            // The task is stored under commandId before it is scheduled, so
            // timerController.cancelOperation(respId) can stop it. If it fires, reportError runs for this
            // id.
            OperationTimerRegistry.OperationTimeoutTask task = new OperationTimerRegistry.OperationTimeoutTask(context,commandId,this::reportError);
            OperationTimerRegistry.timers.put(commandId, task);
            new Timer().schedule(task, 5000L);
            return null;
        }
    }
    /**
     * The id travels as the message of the wrapped exception; CommCallback.onMqError reads it back
     * with getMessage to find which request timed out.
     */
    private void reportError(Context context,String id){
        this.commCallback.onMqError(context,new CodeNeg200Exception(new Exception(id)));
    }

    /**
     * Same contract as subscribe: throws while unbound and returns null when the service has no
     * connection.
     */
    public IMqttToken unsubscribe(String[] topic) throws Exception {
        IPushMqService mqService = mqConnector.mqService;
        if(mqService == null){
            throw new Exception("mqservice has not been init");
        }

        try {
            return Objects.requireNonNull(mqService.getConnection()).unsubscribe(topic);
        } catch (NullPointerException npe) {
            IPushTracer.se("IPushMqService", IPush4LogHandler.makeServiceLog("IPushMqService", IPush4LogAction.COMMON, "ipush service var npe,recreated:unsubscribe"));
            return null;
        }
    }

    /**
     * Returns true only the first time an id is seen within 60 s. Example: id "a" at 0 s gives
     * true, at 30 s gives false, and after the removal posted for 60 s it gives true again.
     * Failing to get the lock within 1 s, or being interrupted, also returns false, so the caller
     * treats the id as a duplicate.
     */
    public boolean markReceived(String id) {
        try {
            if(dedupLock.tryLock(1, TimeUnit.SECONDS)) {
                try {
                    if (receivedIds.containsKey(id)) {
                        IPushTracer.sd("IPushComm",IPush4LogHandler.makeServiceLog("ClientCommMgr", IPush4LogAction.COMMON,"收到重复id: "+id));
                        return false; // 消息已收到
                    }
                    // 如果消息尚未被记录，将其添加到集合中并安排清除任务
                    receivedIds.put(id, System.currentTimeMillis());
                    // One removal is posted per recorded id, so each id ages out 60 s after it was
                    // first recorded, not after its latest repeat.
                    mainHandler.postDelayed(() -> removeReceivedId(id), DEDUPLICATION_WINDOW_MS);
                } finally {
                    dedupLock.unlock();
                }
                return true;

            } else {
                return false;
            }

        }catch (InterruptedException ie){
            ie.printStackTrace();
            return false;
        }
    }
    public final void clearReceivedIds() {
        if (receivedIds.isEmpty()) return;
        receivedIds.clear();

    }
    /**
     * Supplied to the constructor; isNewId is called from a background task in onMsgReceived.
     */
    public interface IdChecker {
        boolean isNewId(String id);
    }

    /**
     * Wraps the caller's callback, applying the serial and overlapping bookkeeping and
     * deduplication before forwarding; connect creates a new one on each call.
     */
    public class CommCallback implements MqCallbackAdapter.ResultCallback{
        public MqCallbackAdapter.ResultCallback mqCallback;
        public CommCallback(MqCallbackAdapter.ResultCallback callback){
            this.mqCallback = callback;
        }
        @Override
        public void onOperationResponse(Context context, String respId, String tag, CommonResponse response) {
            synchronized (lock) {
                IPushTracer.sd("IPushComm",IPush4LogHandler.makeBizLog("ClientCommMgr", IPush4LogAction.PUB_COMM,"onOperation current: "+ currentOperation + " respId: "+respId));
                // Serial path: the response is dropped when no operation is current, when respId
                // was seen within 60 s, or when it belongs to another operation; only a match
                // cancels the timer and frees currentOperation.
                if(operationIds.contains(tag)){
                    if(currentOperation.isEmpty()){
                        IPushTracer.sd("IPushComm",IPush4LogHandler.makeBizLog("ClientCommMgr", IPush4LogAction.PUB_COMM,respId+" not be called,current operation is null"));
                        return;
                    }
                    // A null respId skips deduplication but then fails the equals check below, so
                    // it never completes a serial operation.
                    if(respId != null && !markReceived(respId)){
                        IPushTracer.sd("IPushComm",IPush4LogHandler.makeBizLog("ClientCommMgr", IPush4LogAction.PUB_COMM,"operation id "+respId+" is not unique "));
                        return;
                    }
                    if(!currentOperation.equals(respId)){
                        IPushTracer.sd("IPushComm",IPush4LogHandler.makeBizLog("ClientCommMgr", IPush4LogAction.PUB_COMM,"operation id "+respId+" not match "+currentOperation ));
                        return;
                    }
                    timerController.cancelOperation(respId);
                    currentOperation = "";
                } else if(pendingOperationIds.contains(tag)) {
                    if(respId != null && !markReceived(respId)){
                        IPushTracer.sd("IPushComm",IPush4LogHandler.makeBizLog("ClientCommMgr", IPush4LogAction.PUB_COMM,"operation id "+respId+" is not unique" ));
                        return;
                    }
                    timerController.cancelOperation(respId);
                    pendingMessages.remove(respId);
                } else {
                    return;
                }

            }
            // Called after lock is released, so a slow caller handler does not hold it.
            mqCallback.onOperationResponse(context, respId, tag,response);
        }

        @Override
        public void onRegistered(Context context) {
            mqCallback.onRegistered(context);
        }

        @Override
        public void onReconnected() {
            mqCallback.onReconnected();
        }

        @Override
        public void onMsgReceived(Context context,String respId,String msg) {
            new BackgroundTask() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public Object doInBackground(Object[] params) {
                    // The whole msg string is passed as the id, so isNewId judges the message
                    // text, not respId.
                    String id = ((String[]) params)[0];
                    return idChecker.isNewId(id);

                }

                @Override
                public void onPostExecute(Object result) {
                    // The message reaches the caller only when idChecker judged it new.
                    if((Boolean) result){
                        mqCallback.onMsgReceived(context,respId,msg);
                    }
                }
            }.execute(new String[]{msg});


        }

        @Override
        public void onReqComplete(String respId,String reqId) {
            synchronized (lock){
                // The request's reqId is tested against operationIds; the server's respId then
                // becomes currentOperation or joins pendingMessages, which onOperationResponse and
                // onMqError later match.
                if(operationIds.contains(reqId)){
                    currentOperation = respId;
                } else {
                    pendingMessages.add(respId);
                }
            }
            mqCallback.onReqComplete(respId,reqId);
        }

        @Override
        public void onMqError(Context context, CodedException throwable) {
            //只处理200错误
            if(throwable instanceof CodeNeg200Exception){
                String commandId = throwable.exception.getMessage();
                synchronized (lock){
                    if(pendingMessages.contains(commandId)){
                        pendingMessages.remove(commandId);
                    } else if(commandId.equals(currentOperation)){
                        currentOperation = "";
                    }

                }
                mqCallback.onMqError(context,new CodeNeg300Exception(new Exception("操作超时,消息id:"+commandId)));
            } else {
                // Any other error goes to the caller unchanged.
                mqCallback.onMqError(context,throwable);
            }

        }


    }
}
