/*
 * Owns one lazily created HandlerThread named "background_commit" and a Handler bound to its
 * Looper. Every Runnable given to post therefore runs in order on that single background thread.
 */
package com.xiaomi.util;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
    private static BackgroundHandler instance;

    static {
        BackgroundHandler.instance = null;
    }

    private Handler handler;

    private BackgroundHandler() {

        HandlerThread ht = new HandlerThread("background_commit");
        ht.start();
        this.handler = new Handler(ht.getLooper());
    }

    /**
     * Double-checked locking lets only the first caller build the thread and handler.
     */
    public static BackgroundHandler getInstance() {
        if (BackgroundHandler.instance == null) {
            synchronized (BackgroundHandler.class) {
                if (BackgroundHandler.instance == null) {
                    BackgroundHandler.instance = new BackgroundHandler();
                }
            }
        }
        return BackgroundHandler.instance;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public static void post(Runnable task) {
        // A null task is ignored instead of being posted.
        if (task == null) {
            return;
        }
        getInstance().getHandler().post(task);
    }
}
