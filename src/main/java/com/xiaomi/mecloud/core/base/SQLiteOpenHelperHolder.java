/*
 * Creates and caches one SQLiteOpenHelper per database name, building each instance reflectively
 * from the class passed to the constructor. initialize must run before getHelper so an application
 * context exists for the helper's (Context, String) constructor. Helpers are then reused by name.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SQLiteOpenHelperHolder {

    /**
     * Database name to its helper; getHelper adds entries and nothing here removes them, so closed
     * helpers stay cached.
     */
    private HashMap helperMap = new HashMap();
    private Constructor helperConstructor = null;
    private Context appContext;

    /**
     * Looks up a public (Context, String) constructor; if there is none the error is only printed.
     */
    public SQLiteOpenHelperHolder(Class clazz) {
        try {
            helperConstructor = clazz.getConstructor(new Class[] {
                    Context.class, String.class
            });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public boolean initialize(Context context) {
        synchronized (this) {
            // Only the first call sets the context; later calls keep it and still return true.
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        }
        return true;
    }

    public String getDatabaseAbsolutePath(String name) {
        return getDatabaseFile(name).getAbsolutePath();
    }

    public void closeHelper(String name) {
        SQLiteOpenHelper helper = null;
        synchronized (this) {
            if (!helperMap.containsKey(name)) {
                return;
            }

            helper = (SQLiteOpenHelper)helperMap.get(name);
        }

        // Closed outside the lock, and the helper stays in the map for later reuse.
        if (helper != null) {
            helper.close();
        }
    }

    public File getDatabaseFile(String name) {
        return appContext.getDatabasePath(name);
    }

    public Context getContext() {
        return appContext;
    }

    public SQLiteOpenHelper getHelper(String name) {
        synchronized (this) {
            SQLiteOpenHelper helper = null;
            // A null name returns null without creating anything.
            if (name == null) {
                return helper;
            }

            helper = (SQLiteOpenHelper)helperMap.get(name);
            if (helper == null) {
                Context context = appContext;
                if (context == null) {
                    throw new IllegalStateException(
                            "SQLiteOpenHelperHolder.initialize() needs to be called"
                                    + "before SQLiteOpenHelperHolder.getSQLiteOpenHelper()");
                }

                // On a reflection failure the error is printed, nothing is cached and null is
                // returned, so the next call for that name tries again.
                try {
                    helper = (SQLiteOpenHelper)helperConstructor.newInstance(new Object[] {
                            context, name
                    });
                    helperMap.put(name, helper);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return helper;
        }
    }

    /**
     * Closes every cached helper under the lock but leaves each one in the map.
     */
    public void closeAll() {
        synchronized (this) {
            for (Map.Entry entry : (Set<Map.Entry>)helperMap.entrySet()) {
                ((SQLiteOpenHelper)entry.getValue()).close();
            }
        }
    }
}
