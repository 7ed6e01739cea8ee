package com.ixrenix.apaas.flylogserver;

import android.util.Log;

import com.ixrenix.apaas.flylog.utils.WorkThread;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Keeps log records under LogConfig.logDir and posts them to LogConfig.endpoint as one JSON
 * array. Records wait in the file "pending.log", one JSON object a line, until the endpoint answers
 * 200, so a failed upload loses none; the next record tries again.
 */
public class FlyLogServer {
    private static final String TAG = "FlyLogServer";
    private LogConfig config;

    public void init(LogConfig config) {
        this.config = config;
        new File(config.logDir).mkdirs();
    }

    /**
     * The record is kept, then the file is uploaded, both on FlyLog's WorkThread, so the file
     * never changes during an upload.
     */
    public void addLog(Map<String, String> record) {
        String line = new JSONObject(record).toString();
        WorkThread.queue(() -> {
            append(line);
            upload();
        });
    }

    private File pendingFile() {
        return new File(config.logDir, "pending.log");
    }

    private void append(String line) {
        try (FileWriter writer = new FileWriter(pendingFile(), true)) {
            writer.write(line + "\n");
        } catch (Exception e) {
            innerLog("keep record failed: " + e);
        }
    }

    private void upload() {
        File file = pendingFile();
        HttpURLConnection http = null;
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            byte[] body = ("[" + String.join(",", lines) + "]").getBytes(StandardCharsets.UTF_8);
            http = (HttpURLConnection) new URL(config.endpoint).openConnection();
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
            int code = http.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                file.delete();
                innerLog("sent " + lines.size() + " records");
            } else {
                innerLog("upload answered " + code);
            }
        } catch (Exception e) {
            innerLog("upload failed: " + e);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    private void innerLog(String msg) {
        if (config.printInnerLog) {
            Log.d(TAG, msg);
        }
    }
}
