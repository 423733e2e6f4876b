package com.miui.cleaner;

import android.content.Context;

/**
 * The app's Application: holds the app context for the static callers and starts the app's parts.
 */
public class Application extends android.app.Application {

    private static Application sInstance;

    public static Application getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        app.resources.SecurityInit.init();
    }
}
