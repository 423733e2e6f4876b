/*
 * Static access to one main-looper Handler and one cached thread pool shared by the whole process.
 * The post methods always queue work on the UI thread, while the run methods execute inline when
 * already on it.
 */
package com.xiaomi.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/** Posting to the UI thread and a shared cached thread pool. */
public final class ThreadHelper {
    /**
     * Threads are created on demand and reused, with no upper bound on their number.
     */
    public static final ExecutorService CACHED_EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    public static void postOnUiThread(Runnable r) {
        UI_HANDLER.post(r);
    }

    public static void postOnUiThreadDelayed(Runnable r, long delayMillis) {
        UI_HANDLER.postDelayed(r, delayMillis);
    }

    public static void revokeOnUiThread(Runnable r) {
        UI_HANDLER.removeCallbacks(r);
    }

    /** Runs r now when called on the UI thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            UI_HANDLER.post(r);
        }
    }

    /** Runs c on the UI thread and waits for its result; an exception gives null. */
    public static <T> T runOnUiThreadBlockingNoException(Callable<T> c) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Runs inline on the UI thread, because posting and then waiting there would block
                // the very thread that must run the task.
                return c.call();
            }
            FutureTask<T> task = new FutureTask<>(c);
            UI_HANDLER.post(task);
            return task.get();
        } catch (Exception e) {
            // Catches the task's own exception and an interrupted wait alike, so a null result can
            // also mean that c itself returned null.
            return null;
        }
    }
}
