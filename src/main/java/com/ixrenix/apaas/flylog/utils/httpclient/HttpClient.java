/*
 * Sends JSON POST requests to a base address held by one shared instance. The address starts
 * empty, so start must set it before post is called unless each path is a full URL. post turns the
 * map into a JSONObject, sends it, and returns a Result wrapping the parsed JSON reply, or throws.
 */
package com.ixrenix.apaas.flylog.utils.httpclient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class HttpClient {
    private static HttpClient httpClient = new HttpClient();
    private String address = "";

    public static void start(@NotNull String address) {
        httpClient.address = address;
    }

    public static Result post(@NotNull String path, @NotNull Map<String, Object> data) throws Exception {
        return httpClient.postMap(path, data);
    }

    private HttpClient() {
    }

    private @Nullable Result postMap(@NotNull String path, @NotNull Map<String, Object> data) throws Exception {
        JSONObject json = new JSONObject(data);
        return post(path, json.toString());
    }

    private @Nullable Result post(@NotNull String path, @NotNull String data) throws Exception {
        HttpURLConnection http = null;
        try {
            // The path is appended as is: a base ending in /api with path /log gives .../api/log,
            // and no separator is added.
            String httpPath = address + path;
            URL serverUrl = new URL(httpPath);
            http = (HttpURLConnection) serverUrl.openConnection();
            http.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            http.setRequestProperty("Accept", "application/json");
            http.setRequestMethod("POST");
            http.setDoInput(true);
            http.setDoOutput(true);
            http.setUseCaches(false);
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            // Zero selects the default chunk size, so the body is streamed without a
            // Content-Length.
            http.setChunkedStreamingMode(0);
            http.getOutputStream().write(data.getBytes());
            http.connect();
            int responseCode = http.getResponseCode();
            // Only status 200 counts as success; any other code, including other 2xx codes, throws
            // with the status in the message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = http.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String str;
                // The whole body is read, blank lines included, and parsed as JSON.
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                br.close();
                String result = sb.toString();
                return new Result(new JSONObject(result));
            } else {
                throw new Exception("HTTP响应异常:" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are printed and rethrown unchanged; the finally block disconnects in every
            // outcome.
            throw e;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
