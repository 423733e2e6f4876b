/*
 * Keeps static flags that tell whether this process is the app's main (UI) process or a service
 * process. init() sets them once, and the check methods throw when code runs in the wrong kind of
 * process. Until init() runs, the defaults report a service process.
 */
package com.fenmevex.security;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public class ProcessGuard {
    private static boolean initialized = false;
    private static boolean uiProcess = false;
    private static boolean serviceProcess = true;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Marks this process by its name: the app's main process is the UI process, any other one
     * (such as "package:service") a service process.
     */
    public static void init(Context context) {
        // Application.getProcessName exists only from API 28; on older releases name stays null,
        // and the process is treated as the UI process.
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        if (name == null || name.equals(context.getPackageName())) {
            uiProcess = true;
            serviceProcess = false;
        } else {
            switchToServiceProcess();
        }
        initialized = true;
    }

    public static boolean isServiceProcess() {
        return serviceProcess;
    }

    public static void switchToServiceProcess() {
        uiProcess = false;
        serviceProcess = true;
    }

    public static boolean isUiProcess() {
        return uiProcess;
    }

    public static void logProcessEvent(String event) {
    }

    public static void checkServiceProcess() {
        if (!serviceProcess) {
            throw new RuntimeException("Must run in Service Process");
        }
    }

    public static void checkUiProcess() {
        if (!uiProcess) {
            throw new RuntimeException("Must run in UI Process");
        }
    }
}
