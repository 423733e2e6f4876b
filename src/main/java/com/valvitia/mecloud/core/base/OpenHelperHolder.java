/*
 * Keeps one SQLiteOpenHelper of type T for each database name, built by reflection through T's
 * public (Context, String) constructor. initialize must run before getHelper, which creates and
 * caches a helper on the first request for a name under the instance monitor.
 */
package com.valvitia.mecloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class OpenHelperHolder<T extends SQLiteOpenHelper> {
    private Context appContext;
    private HashMap<String, T> helpers;
    private Constructor<T> helperConstructor;

    public OpenHelperHolder(Class<T> cls) {
        this.helpers = new HashMap<>();
        this.helperConstructor = null;
        try {
            // If T has no such public constructor, the error is printed and helperConstructor
            // stays null.
            this.helperConstructor = cls.getConstructor(Context.class, String.class);
        } catch (NoSuchMethodException que) {
            que.printStackTrace();
        }
    }

    public boolean initialize(Context context) {
        synchronized (this) {
            // Only the first context is kept; later calls change nothing and still return true.
            if (this.appContext == null) {
                this.appContext = context.getApplicationContext();
            }
        }
        return true;
    }

    public T getHelper(String dbName) {
        synchronized (this) {
            if (dbName == null) {
                return null;
            }
            T h = this.helpers.get(dbName);
            if (h == null) {
                if (this.appContext == null) {
                    throw new IllegalStateException("SQLiteOpenHelperHolder.initialize() needs to be calledbefore SQLiteOpenHelperHolder.getSQLiteOpenHelper()");
                }
                try {
                    h = this.helperConstructor.newInstance(new Object[]{this.appContext, dbName});
                    this.helpers.put(dbName, h);
                } catch (IllegalArgumentException e) {
                    // Construction failures are printed and null is returned without caching, so
                    // the next request for that name retries.
                    e.printStackTrace();
                } catch (InstantiationException que) {
                    que.printStackTrace();
                } catch (IllegalAccessException que2) {
                    que2.printStackTrace();
                } catch (InvocationTargetException que3) {
                    que3.printStackTrace();
                }
            }
            return h;
        }
    }
}
