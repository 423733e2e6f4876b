/*
 * Keeps one process-wide application context, read by the factory and device helpers, falling back
 * to JunkUtils.getContext() while none is stored.
 */
package com.valvitia.mecloud.core;

import android.content.Context;

import com.valvitia.junk.util.JunkUtils;

public class AppGlobalData {

    private static volatile Context appContext = null;

    public static Context getAppContext() {
        return appContext != null ? appContext : JunkUtils.getContext();
    }

    public static void setApplicationContext(Context context) {
        if (context == null) {
            return;
        }

        if (context == appContext) {
            return;
        }

        // Stores the application context rather than the given one; a null result leaves the
        // earlier stored value untouched.
        Context applicationContext = context.getApplicationContext();

        if (applicationContext != null && applicationContext == appContext) {
            return;
        }

        if (applicationContext != null) {
            appContext = applicationContext;
        }
    }

}
