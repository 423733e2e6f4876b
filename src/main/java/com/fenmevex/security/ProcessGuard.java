package com.fenmevex.security;

public class ProcessGuard {
    private static boolean initialized = false;
    private static boolean uiProcess = false;
    private static boolean serviceProcess = true;

    public static boolean isInitialized() {
        return initialized;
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
