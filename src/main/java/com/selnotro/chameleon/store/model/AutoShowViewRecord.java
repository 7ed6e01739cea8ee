/*
 * ORMLite entity that keeps, for each module identifier, the time that module was last shown by
 * itself.
 */
package com.selnotro.chameleon.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a module was last shown by itself (CubeModuleOperatorPlugin.saveViewModule).
 */
@DatabaseTable(tableName = "AutoShowViewRecord")
public class AutoShowViewRecord extends BaseDaoEnabled<AutoShowViewRecord, String> {

    /**
     * The identifier is the primary key, so each module has at most one row.
     */
    @DatabaseField(id = true)
    private String identifier;

    /**
     * Stored as given to setShowTime, with no unit conversion.
     */
    @DatabaseField
    private long showTime;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}
