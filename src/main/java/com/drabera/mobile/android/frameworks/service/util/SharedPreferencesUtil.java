/*
 * Saves, reads and deletes single values in a named private SharedPreferences file. The caller
 * picks the file by name and the key, and the runtime type of the value decides which typed editor
 * or getter call is made. All three operations open the file through getSp, so they share the same
 * MODE_PRIVATE store for a given name.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    /**
     * 存储一个文件信息
     * 
     * @param activity
     *            当前Activity
     * @param XMLfileName
     *            XMLfileName 文件名
     * @param settingName
     *            对象名
     * @param settingValue
     *            值
     */
    public static void setPerferences(Activity activity, String XMLfileName,
            String settingName, Object settingValue) {
        SharedPreferences sp = getSp(activity, XMLfileName);
        SharedPreferences.Editor editor = sp.edit();
        // Removing first means a value of none of the five handled types, including null, still
        // deletes the key, because only the remove is committed.
        editor.remove(settingName);
        if (settingValue instanceof String) {
            editor.putString(settingName, (String) settingValue);
        } else if (settingValue instanceof Boolean) {
            editor.putBoolean(settingName, (Boolean) settingValue);
        } else if (settingValue instanceof Integer) {
            editor.putInt(settingName, (Integer) settingValue);
        } else if (settingValue instanceof Float) {
            editor.putFloat(settingName, (Float) settingValue);
        } else if (settingValue instanceof Long) {
            editor.putLong(settingName, (Long) settingValue);
        }
        // commit writes synchronously on the calling thread, so the value is on disk when this
        // method returns.
        editor.commit();
    }

    /**
     * 获得一个文件信息
     * 
     * @param context
     *            Context
     * @param XMLfileName
     *            XMLfileName 文件名
     * @param settingName
     *            对象名
     * @param settingValue
     *            默认值
     */
    public static Object getPerferences(Context context, String XMLfileName,
            String settingName, Object settingValue) {
        SharedPreferences sp = getSp(context, XMLfileName);
        Object result = null;
        // The default's runtime type picks the getter, e.g. passing 0 calls getInt. A null or
        // unhandled default skips the read and returns null. A stored value of a different type
        // makes the typed getter throw ClassCastException.
        if (settingValue instanceof String) {
            result = sp.getString(settingName, (String) settingValue);
        } else if (settingValue instanceof Boolean) {
            result = sp.getBoolean(settingName, (Boolean) settingValue);
        } else if (settingValue instanceof Integer) {
            result = sp.getInt(settingName, (Integer) settingValue);
        } else if (settingValue instanceof Float) {
            result = sp.getFloat(settingName, (Float) settingValue);
        } else if (settingValue instanceof Long) {
            result = sp.getLong(settingName, (Long) settingValue);
        }
        return result;
    }

    /**
     * 删除一个文件信息
     * 
     * @param context
     *            Context
     * @param XMLfileName
     *            XMLfileName 文件名
     * @param settingName
     *            对象名
     */
    public static void deletePerfences(Context context, String XMLfileName,
            String settingName) {
        SharedPreferences sp = getSp(context, XMLfileName);
        // When the key is absent no editor is opened and nothing is written.
        if (sp.contains(settingName)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(settingName);
            editor.commit();
        }
    }

    /**
     * Every method here resolves the file through this call, so the same name always reaches the
     * same app-private preferences file.
     */
    public static SharedPreferences getSp(Context context, String XMLfileName) {
        return context.getSharedPreferences(XMLfileName, Context.MODE_PRIVATE);
    }
}
