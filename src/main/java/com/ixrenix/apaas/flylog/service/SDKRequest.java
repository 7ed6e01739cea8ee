package com.ixrenix.apaas.flylog.service;

import com.google.gson.Gson;
import com.ixrenix.apaas.flylog.Config;
import com.ixrenix.apaas.flylog.utils.AppInfo;
import com.ixrenix.apaas.flylog.utils.WorkThread;
import com.ixrenix.apaas.flylog.utils.httpclient.HttpClient;
import com.ixrenix.apaas.flylog.utils.httpclient.Result;

import java.util.HashMap;

/**
 * Requests to the log service at Config.address.
 */
public class SDKRequest {

    /**
     * Asks for a new upload token on the work thread; the callback gets null on any failure.
     */
    public static void refreshToken(RequestCallback<SLSTokenModel> callback) {
        WorkThread.queue(() -> {
            SLSTokenModel model = null;
            try {
                HttpClient.start(Config.address);
                HashMap<String, Object> data = new HashMap<>();
                data.put("appid", AppInfo.getAppId());
                Result result = HttpClient.post("", data);
                if (result != null && result.result()) {
                    model = new Gson().fromJson(String.valueOf(result.data()), SLSTokenModel.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.cb(model);
        });
    }
}
