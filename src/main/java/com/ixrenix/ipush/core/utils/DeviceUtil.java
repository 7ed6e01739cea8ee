/*
 * Identifies the phone vendor and keeps a device code in two places: the "default"
 * SharedPreferences under "deviceCode" and a file under the app's first external files directory.
 * getDeviceCode reads the file and reconciles it with the preference, creating a new code when
 * both are empty. saveDeviceCode rewrites the file, and the value returned always comes from the
 * preference.
 */
package com.ixrenix.ipush.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class DeviceUtil {

    public static DeviceUtil INSTANCE;

    static {
        try {
            INSTANCE = new DeviceUtil();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DeviceUtil() throws Exception {

    }

    /**
     * Checks run in order and the first match wins, mixing exact manufacturer matches with
     * substring brand matches; for example manufacturer "oneplus" yields "OPPO", and an unmatched
     * device with manufacturer "samsung" and brand "samsung" yields "samsung samsung" in lower
     * case.
     */
    public String getVendorName() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        IPushTracer.d(
                "DeviceUtil",
                IPush4LogHandler.makeBizLog("DeviceUtil", IPush4LogAction.REG, "device brand: " + brand));
        if (Objects.equals(manufacturer, "huawei") || Objects.equals(manufacturer, "honor")) {
            return "HUAWEI";
        } else if (Objects.equals(manufacturer, "oppo")
                || Objects.equals(manufacturer, "oneplus")
                || brand.contains("oppo")
                || brand.contains("realme")) {
            return "OPPO";
        } else if (Objects.equals(manufacturer, "vivo")
                || brand.contains("vivo")
                || brand.contains("iqoo")) {
            return "VIVO";
        } else if (Objects.equals(manufacturer, "xiaomi")
                || brand.contains("xiaomi")
                || brand.contains("redmi")) {
            return "XIAOMI";
        } else if (Objects.equals(manufacturer, "meizu") || brand.contains("meizu")) {
            return "MEIZU";
        }
        return manufacturer + " " + brand;
    }

    /**
     * The random flag only matters when neither the preference nor the file holds a code. In that
     * case the new code is the ANDROID_ID, or sixteen f characters if it is null, followed by 32
     * hex characters from a UUID. When random is false it is followed by fifteen zeros instead,
     * giving for example "ffffffffffffffff000000000000000" (31 characters).
     */
    public String getDeviceCode(final Context context, boolean random) {
        SharedPreferences sp = context.getSharedPreferences("default", 0);
        String deviceCode = "";
        String savedCode = sp.getString("deviceCode", "");
        String code = null;
        StringBuilder stringBuilder;
        String storedCode;

        /* 获取XTDEVICECODE */
        File readFile;
        try {
            // getOrCreateFile leaves an existing file untouched and otherwise creates an empty
            // one, so a first run reads an empty code; any failure leaves readFile null and the
            // file is ignored.
            readFile = FileUtil.getOrCreateFile(context.getExternalFilesDirs(null)[0].getPath() + "/" + ".com.ixrenix.ipush" + "/" + "XtionPART");
        } catch (Exception e) {
            readFile = null;
            e.printStackTrace();
        }
        if (readFile != null) {
            stringBuilder = new StringBuilder();
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(readFile);
                // code is a new String readed from file
                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                int i = br.read();
                while (i > -1) {
                    stringBuilder.append((char) i);
                    i = br.read();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
            // A read error keeps whatever characters were read so far, which may be an empty
            // string.
            code = stringBuilder.toString();
        }

        // The preference takes priority: when it is set, the file is rewritten to match it, so a
        // different code in the file is discarded.
        if (savedCode != null && !savedCode.isEmpty()) {
            // keep the file in line with the stored code
            if (code == null || code.isEmpty() || !code.equals(savedCode)) {
                saveDeviceCode(context, savedCode);
            }
        } else if (code != null && !code.isEmpty()) {
            // Only the file holds a code, so it is copied into the preference, which is what the
            // method returns below.
            context.getSharedPreferences("default", 0).edit().putString("deviceCode", code).commit();
        } else {
            stringBuilder = new StringBuilder();
            String androidId = "ffffffffffffffff";
            if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String dataId = UUID.randomUUID().toString().replace("-", "");
            if (random) {
                stringBuilder.append(androidId).append(dataId);
            } else {
                stringBuilder.append(androidId).append("000000000000000");
            }

            context.getSharedPreferences("default", 0).edit().putString("deviceCode", stringBuilder.toString()).commit();

            saveDeviceCode(context, stringBuilder.toString());
        }
        // Each branch above leaves the preference non-empty unless a commit failed, so the
        // "000000000000000" default only applies in that case.
        storedCode = context.getSharedPreferences("default", Context.MODE_PRIVATE).getString("deviceCode", "000000000000000");
        if(storedCode != null){
            deviceCode = storedCode;
        }
        return deviceCode;
    }

    /**
     * createFile deletes any existing file and creates an empty one, so the append-mode stream
     * below writes code as the whole content. If the file cannot be created, the code is kept only
     * in the preference.
     */
    public final void saveDeviceCode(Context context, String code) {
        File writeFile;
        try {
            writeFile = FileUtil.createFile(context.getExternalFilesDirs(null)[0].getPath() + "/" + ".com.ixrenix.ipush" + "/" + "XtionPART");
        } catch (Exception e) {
            writeFile = null;
            e.printStackTrace();
        }
        if (writeFile == null) return;

        /* 保存XTDEVICECODE */
        FileOutputStream outputStream = null;
        try {
            // save code in file
            outputStream = new FileOutputStream(writeFile, true);
            outputStream.write(code.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
    }
}
