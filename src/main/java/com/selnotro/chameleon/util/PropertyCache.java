/*
 * Looks up localised texts by key, loading one properties file per locale name from the assets the
 * first time that locale is asked for and keeping it for later calls. singleton() hands out a
 * single lazily built instance, and getValByKey turns the locale into its name before the lookup.
 */
package com.selnotro.chameleon.util;

import com.selnotro.chameleon.phone.modules.CubeApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 多语言缓存: localised texts from the assets' "i18n/<locale>.properties" files
 * (i18n/zh_CN.properties for Locale.CHINA), each file read once. A key that the file does not hold
 * stands for itself.
 */
public class PropertyCache {

    private static PropertyCache instance;

    private final Map<String, Properties> files = new HashMap<String, Properties>();

    public static synchronized PropertyCache singleton() {
        if (instance == null) {
            instance = new PropertyCache();
        }
        return instance;
    }

    /**
     * Synchronized because load reads and fills the shared files map, so two callers never load
     * the same file at once.
     */
    public synchronized String getValByKey(String key, Locale locale) {
        return load(locale.toString()).getProperty(key, key);
    }

    private Properties load(String name) {
        Properties properties = files.get(name);
        if (properties == null) {
            properties = new Properties();
            try {
                InputStream in = CubeApplication.getmContext().getAssets().open("i18n/" + name + ".properties");
                try {
                    properties.load(new InputStreamReader(in, "UTF-8"));
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                LogUtil.d("PropertyCache", "no texts for " + name);
            }
            // A missing or unreadable file is logged and an empty Properties is still cached, so
            // later lookups return their own keys without opening the asset again.
            files.put(name, properties);
        }
        return properties;
    }
}
