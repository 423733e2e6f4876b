package com.xiaomi.teg.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * AppContextProvider manages and provides the application context and the channel
 * passed at initialization.
 */
public class AppContextProvider {
    private static Context appContext; // Stores the application context
    private static String channel; // Stores the application channel sent with requests

    /**
     * Initializes the AppContextProvider with the provided context and channel.
     * @param context The Android context, usually from the application.
     * @param channel The channel information sent with requests.
     */
    public static void init(Context context, String channel) {
        // Keeps the application context rather than the one passed in, so holding it statically
        // does not keep an Activity alive.
        appContext = context.getApplicationContext(); // Stores the application context
        // May be null when init(Context) is used; requests then omit the channel.
        AppContextProvider.channel = channel; // Stores the channel information
    }

    /** Keeps the application context only; the channel stays as it was. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static void setContext(Context context) {
        init(context);
    }

    /** A Handler on the main thread. */
    public static Handler getHandler() {
        return MAIN_HANDLER;
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Retrieves the stored channel information.
     * @return The channel string.
     */
    public static String getChannel()
    {
        return channel;
    }

    /**
     * Retrieves the stored application context.
     * @return The application context.
     */
    public static Context getContext() {
        // Null until CloudConfig.init has run.
        return appContext;
    }
}
