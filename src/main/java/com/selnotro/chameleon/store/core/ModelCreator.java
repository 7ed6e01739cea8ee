/*
 * Builds ORMLite BaseDaoEnabled model objects wired to a DAO from a MutilDBSupport chosen at build
 * time. The shorter build overloads funnel into the three-argument one, and createModel then
 * instantiates a class and attaches its DAO.
 */
package com.selnotro.chameleon.store.core;

import android.app.Application;

import com.j256.ormlite.misc.BaseDaoEnabled;

/**
 * 创建一个数据库模型---BaseDaoEnabled
 */
public class ModelCreator {

    private MutilDBSupport mutilDBSupport = null;

    private ModelCreator() {

    }

    public static ModelCreator build(Application application) {
        return build(application,null);
    }

    public static ModelCreator build(Application application, String userId) {
        return build(application,userId,-1);
    }

    public static ModelCreator build(Application application, String userId, int dbVersion) {

        ModelCreator modelCreator = new ModelCreator();
        // -1 means no version. A given version selects the versioned store, otherwise a non-null
        // userId selects the per-user store, otherwise the default is used. For example,
        // build(app, "u1") arrives here with -1 and calls build(application, userId).
        if (dbVersion!=-1) {
            modelCreator.mutilDBSupport = MutilDBSupport.build(application,userId, dbVersion);
        }
        else if (userId!=null) {
            modelCreator.mutilDBSupport = MutilDBSupport.build(application, userId);
        }
        else {
            modelCreator.mutilDBSupport = MutilDBSupport.build(application);
        }
        return modelCreator;
    }

    @SuppressWarnings("unchecked")
    public <ID, T extends BaseDaoEnabled<T, ID>> T createModel(Class<T> clazz) {
        BaseDaoEnabled<T, ID> object = null;
        try {
            // Requires an accessible no-argument constructor; if instantiation fails, the stack
            // trace is printed and null is returned.
            object = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        object.setDao(mutilDBSupport.getDao(clazz));

        return (T) object;
    }
}
