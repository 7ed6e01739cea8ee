/*
 * Disconnects the service's current MQ connection on a background task, then clears the service's
 * reference to it. Only doInBackground does any work; the pre- and post-execute hooks are empty.
 */
package com.ixrenix.ipush.mq;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.thread.BackgroundTask;

public class DisconnectTask extends BackgroundTask {

    public final IPushMqService service;

    public DisconnectTask(IPushMqService service) {
        this.service = service;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Object doInBackground(Object[] objects) {
        try {
            if (null != service.connection) {
                IPushTracer.sd(
                        "IPushMqService",
                        IPush4LogHandler.makeServiceLog("IPushMqService", IPush4LogAction.REG,
                                "ipush mq service disconnect"));
                service.connection.disconnect();
                // The reference is cleared only after disconnect returns normally. If disconnect
                // throws, the connection stays set on the service and the error is only logged.
                service.connection = null;
            }
        } catch (Exception e) {
            IPushTracer.sd(
                    "IPushMqService",
                    IPush4LogHandler.makeServiceLog("IPushMqService", IPush4LogAction.REG,
                            "ipush mq service disconnectSelf error: \n" + e.getMessage()));
        }

        // The result is always null, and onPostExecute ignores it.
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
    }

}
