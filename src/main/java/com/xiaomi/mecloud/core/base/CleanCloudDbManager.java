/*
 * Holds one NetworkMonitor for the whole process, built from the application context. getDbVersion
 * returns its getNetworkClass value and isDbReady returns its isNetworkAvailable value, or 0 and
 * false before init.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;

public class CleanCloudDbManager {
    private static NetworkMonitor instance;

    /**
     * Synchronized so that concurrent first calls build only one monitor; it always returns true.
     */
    public static synchronized boolean init(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context.getApplicationContext());
        }
        return true;
    }

    public static int getDbVersion() {
        return instance != null ? instance.getNetworkClass() : 0;
    }

    public static boolean isDbReady() {
        if (instance != null) {
            return instance.isNetworkAvailable();
        } else {
            return false;
        }
    }
}
