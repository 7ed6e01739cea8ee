package com.selnotro.chameleon.store.core;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 多数据库支持: one ORMLite database per user ("chameleon_<userId>.db"), or the shared
 * "chameleon.db" without a user. A model's table is created the first time its DAO is asked for.
 */
public class MutilDBSupport extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "chameleon";

    private static final int DB_VERSION = 1;

    private static final Map<String, MutilDBSupport> helpers = new HashMap<String, MutilDBSupport>();

    private MutilDBSupport(Application application, String dbName, int dbVersion) {
        super(application, dbName, null, dbVersion);
    }

    public static MutilDBSupport build(Application application) {
        return build(application, null, DB_VERSION);
    }

    public static MutilDBSupport build(Application application, String userId) {
        return build(application, userId, DB_VERSION);
    }

    /**
     * One helper per database and version; a higher version than the file's upgrades it.
     */
    public static synchronized MutilDBSupport build(Application application, String userId, int dbVersion) {
        String dbName = (userId == null ? DB_NAME : DB_NAME + "_" + userId) + ".db";
        String key = dbName + "#" + dbVersion;
        MutilDBSupport helper = helpers.get(key);
        if (helper == null) {
            helpers.put(key, helper = new MutilDBSupport(application, dbName, dbVersion));
        }
        return helper;
    }

    /**
     * The DAO of clazz in this database, its table created if missing.
     */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        try {
            TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
            return super.getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // tables are created by getDao
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // tables are created by getDao; existing ones keep their rows
    }
}
