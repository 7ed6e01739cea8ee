/*
 * Keeps two random ids in the "flylog" preferences file. Each is made on first use and returned
 * unchanged until removed.
 */
package com.ixrenix.apaas.flylog.utils;

import com.ixrenix.apaas.flylog.utils.sphelper.SPHelper;

import java.util.UUID;

/**
 * Stored ids: the install id is dropped when the app version changes (FlyLog's reinstall check),
 * the terminal id stays.
 */
public class IdMaker {

    /**
     * synchronized so two first calls cannot each make and store a different id.
     */
    public static synchronized String installId() {
        String id = SPHelper.getString("flylog", "installId", "");
        if (id.isEmpty()) {
            // A UUID without dashes is 32 hex characters.
            String newId = UUID.randomUUID().toString().replace("-", "");
            SPHelper.put("flylog", (editor) -> {
                editor.putString("installId", newId);
                // The creation time in milliseconds goes into the same commit as the id; InitProbe
                // reads it.
                editor.putString("firstInstall", String.valueOf(System.currentTimeMillis()));
            });
            id = newId;
        }
        return id;
    }

    public static synchronized String terminalId() {
        String id = SPHelper.getString("flylog", "terminalId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            SPHelper.putString("flylog", "terminalId", id);
        }
        return id;
    }
}
