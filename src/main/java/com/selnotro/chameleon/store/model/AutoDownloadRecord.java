/*
 * ORMLite entity that keeps, for each module identifier, the time that module was downloaded
 * without asking.
 */
package com.selnotro.chameleon.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A module that was downloaded without asking (CubeModuleOperatorPlugin.downloadModuleWithoutWarn).
 */
@DatabaseTable(tableName = "AutoDownloadRecord")
public class AutoDownloadRecord extends BaseDaoEnabled<AutoDownloadRecord, String> {

    /**
     * The identifier is the primary key, so each module has at most one row.
     */
    @DatabaseField(id = true)
    private String identifier;

    @DatabaseField
    private long downloadTime;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
}
