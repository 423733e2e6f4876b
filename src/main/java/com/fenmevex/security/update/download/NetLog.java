/*
 * Lazily created logger that sends messages to the system log and to UpdateLogger's file, and only
 * while StartupState.enabled is true.
 */
package com.fenmevex.security.update.download;

import android.util.Log;

import com.fenmevex.security.update.UpdateLogger;
import com.fenmevex.security.util.StartupState;

public class NetLog {
    private NetLog() {

    }

    private static NetLog instance;

    public static NetLog getInstance() {
        if (instance == null) {
            instance = new NetLog();
        }
        return instance;
    }

    public void logError(String s)
    {
        if(!StartupState.enabled) return;

        Log.e("NetLog",s);
        UpdateLogger.getInstance().writeToFile(s);
    }
    public void log(String s) {
        if (!StartupState.enabled) return;

        // log adds no level of its own; it goes through logError, which checks the flag again.
        logError(s);
    }

}
