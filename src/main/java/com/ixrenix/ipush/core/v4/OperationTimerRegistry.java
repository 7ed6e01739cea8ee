/*
 * Tracks operation timeouts in a static map from operation key to its TimerTask, guarded by one
 * static lock. cancelOperation cancels a key's task and removes it. A task that fires calls its
 * callback only if its key is still in the map, so a cancel that takes the lock first prevents the
 * callback.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class OperationTimerRegistry {
    public static final Map<String, OperationTimeoutTask> timers = new HashMap<>();
    public static final Object lock = new Object();

    public void cancelOperation(String operation) {
        IPushTracer.sd("IPushMqCommTimer", IPush4LogHandler.makeBizLog("MqCommTimerCtrl", IPush4LogAction.PUB_COMM, "cancel operation: " + operation + " timer"));
        synchronized (lock) {
            if (timers.containsKey(operation)) {
                OperationTimeoutTask task = timers.get(operation);
                if (task != null)
                    task.cancel();
                timers.remove(operation);
            }
        }
    }

    public static interface TimeoutCallback {
        void onTimeout(Context context, String operation);
    }

    public static class OperationTimeoutTask extends TimerTask {
        public final Context context;
        public final String operationKey;
        public final TimeoutCallback callback;

        public OperationTimeoutTask(Context context, String operationKey, TimeoutCallback cb) {
            this.context = context;
            this.operationKey = operationKey;
            this.callback = cb;
        }

        @Override
        public void run() {
            synchronized (lock) {
                IPushTracer.sd("IPushMqCommTimer", IPush4LogHandler.makeBizLog("MqCommTimerCtrl", IPush4LogAction.PUB_COMM, "operation: " + operationKey + " time out"));
                if (timers.containsKey(operationKey)) {
                    // The callback runs while the lock is held and the key is removed after it
                    // returns. A callback that calls cancelOperation re-enters the lock and
                    // removes the key itself.
                    callback.onTimeout(context, operationKey);
                    timers.remove(operationKey);
                }
            }
        }
    }
}
